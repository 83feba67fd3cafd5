/*
 * Pairs one configuration key with its value, both held as strings.
 */
package th.co.solbevia.lastmile.data.model.response

data class LocalConfigurationResponse(
    val configurationKey: String,
    val configurationValue: String,
)
