/*
 * One named config setting whose value is kept as a raw string.
 */
package th.co.solbevia.lastmile.domain.entities

data class ConfigEntry(
    val configId: Int,
    val configName: String,
    val configValue: String,
    val configColor: String
)
