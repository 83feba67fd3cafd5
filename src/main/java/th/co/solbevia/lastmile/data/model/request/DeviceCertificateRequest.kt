/*
 * Gson-serialized body sending a certificate signing request along with the rider id and push
 * token.
 */
package th.co.solbevia.lastmile.data.model.request

import com.google.gson.annotations.SerializedName

data class DeviceCertificateRequest(
    @SerializedName("csr")
    val csr: String,
    @SerializedName("riderId")
    val riderId: String,
    @SerializedName("fcmToken")
    val fcmToken: String
)
