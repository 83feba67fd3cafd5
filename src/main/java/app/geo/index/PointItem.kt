package app.geo.index

/** An item placed in the geo index at one point. */
class PointItem(override val point: Point) : SpatialItem
