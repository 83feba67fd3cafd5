package s3

/** Boxing of a coordinate for the request map. */
object LocationUtils {
    fun box(value: Double): Double = value
}
