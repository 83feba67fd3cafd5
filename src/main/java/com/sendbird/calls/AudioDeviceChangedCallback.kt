/*
 * Relays an audio device change and the set of available devices to the call's internal listener,
 * if one is set.
 */
package com.sendbird.calls

internal class AudioDeviceChangedCallback(private val directCall: DirectCallImpl) :
    (AudioDevice?, Set<AudioDevice>) -> Unit {
    override fun invoke(device: AudioDevice?, availableAudioDevices: Set<AudioDevice>) {
        directCall.internalListener
            ?.onCallAudioDeviceChanged(directCall, device, availableAudioDevices)
    }
}
