/*
 * Bundles a warning's priority, modality and message text into one immutable value.
 */
package th.co.solbevia.lastmile.domain.entities

data class WarningEvent(
    val priority: WarningPriority,
    val modality: Modality,
    val message: String,
)
