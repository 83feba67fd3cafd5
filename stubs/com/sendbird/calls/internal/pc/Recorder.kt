// Stand-in for the calls SDK's call recorder, com.sendbird.calls.internal.pc.Recorder (a hosted
// calling service, not rebuilt): it counts the audio and video it is handed, or queues it for later.
package com.sendbird.calls.internal.pc

import org.webrtc.VideoFrame
import org.webrtc.audio.JavaAudioDeviceModule
import java.util.concurrent.ConcurrentLinkedQueue

class Recorder(val recordingId: String) {
    var audioBytesWritten = 0L
        private set
    var videoFramesWritten = 0L
        private set
    val pendingAudio = ConcurrentLinkedQueue<JavaAudioDeviceModule.AudioSamples>()
    val pendingVideo = ConcurrentLinkedQueue<VideoFrame>()

    companion object {
        @JvmStatic
        fun handleAudioSamples(recorder: Recorder, samples: JavaAudioDeviceModule.AudioSamples) {
            synchronized(recorder) { recorder.audioBytesWritten += samples.data.size }
        }

        @JvmStatic
        fun queueAudioSamples(recorder: Recorder, samples: JavaAudioDeviceModule.AudioSamples) {
            recorder.pendingAudio.add(samples)
        }

        @JvmStatic
        fun handleVideoFrame(recorder: Recorder, frame: VideoFrame) {
            synchronized(recorder) { recorder.videoFramesWritten++ }
        }

        @JvmStatic
        fun queueVideoFrame(recorder: Recorder, frame: VideoFrame) {
            recorder.pendingVideo.add(frame)
        }
    }
}
