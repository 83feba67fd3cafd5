/*
 * The single contract for entries of the geo index: expose a point.
 */
package app.geo.index

/** What QuadTreeNode holds: anything with a point. */
interface SpatialItem {
    val point: Point
}
