/*
 * Acts as a VideoSink that feeds each WebRTC VideoFrame into a Recorder. Kind 0 selects
 * handleVideoFrame and any other value selects queueVideoFrame.
 */
package com.sendbird.calls.internal.pc;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public final class RecorderVideoSink implements VideoSink {

  // Selects which Recorder callback gets the frame.
  public final int kind;
  public final Recorder recorder;

  public RecorderVideoSink(Recorder recorder, int kind) {
    this.kind = kind;
    this.recorder = recorder;
  }

  @Override
  public final void onFrame(VideoFrame frame) {
    switch (kind) {
      case 0:
        Recorder.handleVideoFrame(recorder, frame);
        return;
      default:
        Recorder.queueVideoFrame(recorder, frame);
        return;
    }
  }
}
