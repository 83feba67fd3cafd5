/*
 * Gson model for a message with an optional action name and a raw JSON payload.
 */
package th.co.solbevia.lastmile.data.model.response

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class MqttMessageResponse (
    @SerializedName("action")
    val action: String? = null,

    @SerializedName("payload")
    val payload: JsonElement? = null
)
