/*
 * Builds an int table once, at class load, indexed by AWSIotMqttClientStatus ordinal, that turns
 * Connected, Connecting, Reconnecting and ConnectionLost into cases 1 to 4 for a switch.
 */
package app.auth.token;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;

// Switch lookup table for AWS IoT client status values.
public abstract class MqttStatusMapper {
    public static final int[] $SwitchMap$com$amazonaws$mobileconnectors$iot$AWSIotMqttClientStatusCallback$AWSIotMqttClientStatus;

    static {
        int[] statusCases = new int[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.values().length];
        // Each entry sits in its own try, so a status constant missing from the runtime library
        // throws NoSuchFieldError only for that entry and leaves it at 0, which no case matches.
        try {
            statusCases[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statusCases[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statusCases[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            statusCases[AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$amazonaws$mobileconnectors$iot$AWSIotMqttClientStatusCallback$AWSIotMqttClientStatus = statusCases;
    }
}
