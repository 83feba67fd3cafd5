/*
 * Holds a warning's priority, modality, message and duration; toMap exposes them as a map keyed by
 * the property names.
 */
package th.co.solbevia.lastmile.data.model.response

data class WarningSignResponse(
    val priority: String,
    val modality: String,
    val message: String,
    val durationMillis: Int,
) {
    fun toMap(): Map<String, Any> = mapOf(
        "priority" to priority,
        "modality" to modality,
        "message" to message,
        "durationMillis" to durationMillis
    )
}
