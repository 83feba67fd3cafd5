package com.google.firebase.crashlytics.buildtools.reloc.com.google.common.io

import android.content.ContextWrapper
import android.hardware.camera2.CameraDevice
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.HandlerThread
import android.util.Log
import android.view.ViewManager
import android.view.WindowManager

import callbacks.ScheduledCallback

import camera.CameraImpl
import camera.CameraState
import camera.CaptureCallbackQueue
import camera.CaptureSessionWrapper
import camera.ScheduledReopen
import camera.SessionObserver

import cleanup.DisconnectCleanupBlock

import com.google.firebase.installations.FirebaseInstallations
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.SendBirdCallMain
import com.sendbird.calls.internal.pc.AppRTCBluetoothManager
import com.sendbird.calls.internal.pc.MediaEncoder
import com.sendbird.calls.internal.pc.Recorder

import connection.ReconnectMqttBlock

import dispatch.QueuedDispatcher
import dispatch.RunnableHolder

import flutter.overlay.window.flutter_overlay_window.OverlayService

import handler.MessageHandler

import io.flutter.plugin.platform.PlatformViewsController

import java.io.BufferedReader
import java.util.LinkedHashSet

import mqtt.DisconnectMqttBlock

import org.conscrypt.metrics.StatsLogImpl

import overlay.OverlayMoveTask

import sound.SoundEffects
import sound.SoundLoadListener

import sync.PendingOperationTracker

import tasks.DeferredTask

import token.TokenRepositoryImpl

import worker.BackgroundWorker

/**
 * Runs one of several posted actions on [target], selected by [taskType].
 */
class TaskRunnable(@JvmField val target: Any?, @JvmField val taskType: Int) : Runnable {

    /**
     * The target must have the type its taskType expects, or the cast throws ClassCastException.
     * Any taskType outside 0 to 25 falls to the sound pool setup at the end.
     */
    override fun run() {
        when (taskType) {
            0 -> CharSource.a(target as BufferedReader)
            1 -> FirebaseInstallations.d(target as FirebaseInstallations)
            2 -> SendBirdCallMain.c(target as CompletionHandler)
            3 -> AppRTCBluetoothManager.a(target as AppRTCBluetoothManager)
            4 -> MediaEncoder.b(target as MediaEncoder)
            5 -> Recorder.a(target as Recorder)
            6 -> (target as ScheduledCallback).trigger()
            7 -> {
                val holder = target as RunnableHolder
                val pending = holder.pendingRunnable
                // The pending runnable runs before the field is cleared. If it throws, the field
                // still holds it and a later run would call it again.
                if (pending != null) {
                    pending.run()
                    holder.pendingRunnable = null
                }
            }
            8 -> QueuedDispatcher.onDispatch(target as QueuedDispatcher)
            9 -> {
                // Moves the overlay two thirds of the remaining distance towards its destination per tick.
                val task = target as OverlayMoveTask
                val params: WindowManager.LayoutParams = task.params
                val destX = task.destX
                // Integer division truncates toward zero. With x = 100 and destX = 10, the new x
                // is 90 * 2 / 3 + 10 = 70.
                params.x = (params.x - destX) * 2 / 3 + destX
                val destY = task.destY
                params.y = (params.y - destY) * 2 / 3 + destY
                val service: OverlayService = task.service
                val windowManager: ViewManager? = service.f
                // The position still advances when the service's view manager is null; only the
                // window update is skipped.
                if (windowManager != null) {
                    windowManager.updateViewLayout(service.g, params)
                }
                // Because of truncation, a gap of 1 becomes 0 and a gap of 2 becomes 1, so both
                // axes reach within 1 pixel and the repeating task is cancelled.
                if (Math.abs(params.x - destX) < 2 && Math.abs(params.y - destY) < 2) {
                    task.cancel()
                    service.I.cancel()
                }
            }
            10 -> (target as TokenRepositoryImpl).refreshToken()
            11 -> PlatformViewsController.c(target as PlatformViewsController)
            12 -> {
                val tracker = target as PendingOperationTracker
                synchronized(tracker.lock) {
                    // Once the tracker is stopped, further completions are ignored.
                    if (!tracker.stopped) {
                        // Each run accounts for exactly one finished operation.
                        tracker.pendingOperations -= 1L
                        val remaining = tracker.pendingOperations
                        // Zero means every operation has finished. A negative count means more
                        // completions than operations, which is recorded as an error instead of
                        // calling onAllCompleted.
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                val error = IllegalStateException()
                                // The lock is already held here; Java monitors are reentrant, so
                                // this does not block.
                                synchronized(tracker.lock) {
                                    tracker.error = error
                                }
                            } else {
                                tracker.onAllCompleted()
                            }
                        }
                    }
                }
            }
            13 -> (target as HandlerThread).quit()
            // Only the type of the target is checked here.
            14 -> target as DisconnectMqttBlock
            15 -> (target as BackgroundWorker).process()
            16 -> (target as MessageHandler).sendEmptyMessage(1)
            17 -> StatsLogImpl.b(target as StatsLogImpl)
            18 -> {
                val camera = target as CameraImpl
                camera.configAndCloseRequested = false
                camera.configAndClosePending = false
                camera.debugLog("OpenCameraConfigAndClose is done, state: " + camera.state, null)
                val ordinal = camera.state.ordinal
                // Ordinals 1 and 5 finish the close, after checking that no sessions are pending.
                // Ordinal 7 either reports the stored error or opens the device again. Any other
                // state is only logged.
                if (ordinal != 1 && ordinal != 5) {
                    if (ordinal != 7) {
                        camera.debugLog("OpenCameraConfigAndClose finished while in state: " + camera.state, null)
                    } else {
                        val errorCode = camera.errorCode
                        if (errorCode != 0) {
                            camera.debugLog("OpenCameraConfigAndClose in error: " + CameraImpl.errorCodeToString(errorCode), null)
                            camera.errorCallback.notifyError()
                        } else {
                            camera.openCameraDevice(false)
                        }
                    }
                } else {
                    ReconnectMqttBlock.checkState(camera.pendingSessions.isEmpty(), null)
                    camera.finishClose()
                }
            }
            19 -> (target as CameraDevice).close()
            20 -> {
                val reopen = target as ScheduledReopen
                // A cancelled reopen does nothing, even if it was already posted.
                if (!reopen.cancelled) {
                    // The camera is expected to be in REOPENING or REOPENING_QUIRK when this
                    // fires.
                    ReconnectMqttBlock.checkState(
                        reopen.stateCallback.camera.state == CameraState.REOPENING ||
                            reopen.stateCallback.camera.state == CameraState.REOPENING_QUIRK,
                        null
                    )
                    if (reopen.stateCallback.canForceOpen()) {
                        reopen.stateCallback.camera.openCameraForced(true)
                    } else {
                        reopen.stateCallback.camera.openCameraDevice(true)
                    }
                }
            }
            21 -> (target as CaptureSessionWrapper).session.close()
            22 -> (target as DeferredTask).execute()
            23 -> {
                val queue = target as CaptureCallbackQueue
                synchronized(queue.lock) {
                    // The requests are read, dispatched and cleared under one lock. The finally
                    // block clears them even if dispatch throws, so failed requests are never
                    // dispatched twice.
                    if (!queue.pendingRequests.isEmpty()) {
                        try {
                            queue.dispatch(queue.pendingRequests)
                        } finally {
                            queue.pendingRequests.clear()
                        }
                    }
                }
            }
            24 -> {
                @Suppress("UNCHECKED_CAST")
                val observers = target as LinkedHashSet<SessionObserver>
                for (observer in observers) {
                    // Each observer is passed itself as the argument.
                    observer.onSessionFinished(observer)
                }
            }
            25 -> {
                val cleanup = target as DisconnectCleanupBlock
                cleanup.pendingCount--
            }
            else -> {
                Log.i(SoundEffects.TAG, "init() start")
                // The pool is built only once; later runs with an existing pool just log.
                if (SoundEffects.soundPool == null) {
                    val attributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                    // One stream at a time, with alarm usage and sonification content type.
                    SoundEffects.soundPool = SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build()
                    val applicationContext = (target as ContextWrapper).applicationContext
                    val soundPool = SoundEffects.soundPool!!
                    // The listener is set before any load starts, so no completion is missed.
                    soundPool.setOnLoadCompleteListener(SoundLoadListener())
                    // Loading is asynchronous; each returned sound id is stored under its resource
                    // id.
                    for (resId in listOf(2131623948, 2131623949, 2131623950)) {
                        val loadingPool = SoundEffects.soundPool!!
                        val soundId = loadingPool.load(applicationContext, resId, 1)
                        SoundEffects.soundIds.put(resId, soundId)
                    }
                }
            }
        }
    }
}
