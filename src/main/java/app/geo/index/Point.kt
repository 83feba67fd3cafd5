package app.geo.index

/** A point of the geo index. */
class Point(@JvmField val x: Double, @JvmField val y: Double)
