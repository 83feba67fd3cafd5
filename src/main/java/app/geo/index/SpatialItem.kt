package app.geo.index

import q4.b_2

/** What QuadTreeNode holds: anything with a point. */
interface SpatialItem {
    val point: b_2
}
