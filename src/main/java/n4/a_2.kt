package n4

import app.geo.index.SpatialItem
import q4.b_2

/** An item placed in the geo index at one point. */
class a_2(override val point: b_2) : SpatialItem
