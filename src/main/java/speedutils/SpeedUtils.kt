package speedutils

import kotlin.math.round

/** A speed in km/h rounded to two decimals. */
fun roundSpeed(speedKmh: Double): Double = round(speedKmh * 100) / 100
