/* Stand-in for the AWS IoT SDK's AWSIotMqttNewMessageCallback. */
package com.amazonaws.mobileconnectors.iot

interface AWSIotMqttNewMessageCallback {
    fun onMessageArrived(topic: String, data: ByteArray)
}
