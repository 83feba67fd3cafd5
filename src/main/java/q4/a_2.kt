package q4

/**
 * An axis-aligned rectangle of the geo index (QuadTreeNode): a = minX, b = minY, c = maxX,
 * d = maxY, e and f its center. Built as (minX, maxX, minY, maxY).
 */
class a_2(minX: Double, maxX: Double, minY: Double, maxY: Double) {
    @JvmField val a = minX
    @JvmField val b = minY
    @JvmField val c = maxX
    @JvmField val d = maxY
    @JvmField val e = (minX + maxX) / 2
    @JvmField val f = (minY + maxY) / 2

    /** Whether x, y lies inside, edges included. */
    fun a(x: Double, y: Double): Boolean = a <= x && x <= c && b <= y && y <= d
}
