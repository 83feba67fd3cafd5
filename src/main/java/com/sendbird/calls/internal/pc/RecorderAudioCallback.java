/*
 * Connects a Recorder to the WebRTC audio device module's recorded-samples callback. Each batch of
 * samples goes to handleAudioSamples when kind is 0, and otherwise to queueAudioSamples.
 */
package com.sendbird.calls.internal.pc;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class RecorderAudioCallback implements JavaAudioDeviceModule.SamplesReadyCallback {

  // Selects which Recorder callback gets the samples.
  public final int kind;
  /**
   * Passed together with the samples to whichever Recorder method kind selects.
   */
  public final Recorder recorder;

  public RecorderAudioCallback(Recorder recorder, int kind) {
    this.kind = kind;
    this.recorder = recorder;
  }

  @Override
  public final void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples samples) {
    switch (kind) {
      case 0:
        Recorder.handleAudioSamples(recorder, samples);
        return;
      default:
        Recorder.queueAudioSamples(recorder, samples);
        return;
    }
  }
}
