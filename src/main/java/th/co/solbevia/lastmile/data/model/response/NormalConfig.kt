/*
 * Gson model for one config record, mapped to the domain ConfigEntry.
 */
package th.co.solbevia.lastmile.data.model.response

import com.google.gson.annotations.SerializedName

import th.co.solbevia.lastmile.domain.entities.ConfigEntry

data class NormalConfig(
    @SerializedName("config_id")
    val configId: Int,
    @SerializedName("config_name")
    val configName: String,
    @SerializedName("config_value")
    val configValue: String,
    @SerializedName("config_color")
    val configColor: String
) {
    /**
     * Copies all four fields one-to-one into a ConfigEntry, with no conversion.
     */
    fun toDomain(): ConfigEntry {
        return ConfigEntry(
            configId = configId,
            configName = configName,
            configValue = configValue,
            configColor = configColor
        )
    }
}
