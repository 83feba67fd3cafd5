/*
 * An immutable rectangle whose centre is computed once at construction.
 */
package app.geo.index

/** An axis-aligned rectangle of the geo index (QuadTreeNode). Built as (minX, maxX, minY, maxY). */
class Bounds(@JvmField val minX: Double, @JvmField val maxX: Double, @JvmField val minY: Double, @JvmField val maxY: Double) {
    /**
     * Example: Bounds(0.0, 10.0, 2.0, 4.0) has its centre at (5.0, 3.0).
     */
    @JvmField val centerX = (minX + maxX) / 2
    @JvmField val centerY = (minY + maxY) / 2

    /** Whether x, y lies inside, edges included. */
    fun contains(x: Double, y: Double): Boolean = minX <= x && x <= maxX && minY <= y && y <= maxY
}
