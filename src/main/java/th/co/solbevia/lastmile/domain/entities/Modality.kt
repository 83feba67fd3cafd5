/*
 * Two modality kinds: visual attention and auditory.
 */
package th.co.solbevia.lastmile.domain.entities

enum class Modality {
    VISUAL_ATTENTION,
    AUDITORY,
}
