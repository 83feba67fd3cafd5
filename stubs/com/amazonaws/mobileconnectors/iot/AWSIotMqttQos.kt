/* Stand-in for the AWS IoT SDK's AWSIotMqttQos: the two MQTT QoS levels the SDK offers. */
package com.amazonaws.mobileconnectors.iot

enum class AWSIotMqttQos(private val value: Int) {
    QOS0(0),
    QOS1(1);

    fun asInt() = value
}
