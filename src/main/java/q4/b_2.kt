package q4

/** A point of the geo index: a = x, b = y. */
class b_2(@JvmField val a: Double, @JvmField val b: Double)
