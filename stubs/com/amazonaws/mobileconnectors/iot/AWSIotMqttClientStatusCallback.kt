/* Stand-in for the AWS IoT SDK's AWSIotMqttClientStatusCallback and its status enum. */
package com.amazonaws.mobileconnectors.iot

interface AWSIotMqttClientStatusCallback {
    enum class AWSIotMqttClientStatus {
        Connecting,
        Connected,
        ConnectionLost,
        Reconnecting
    }

    fun onStatusChanged(status: AWSIotMqttClientStatus, throwable: Throwable?)
}
