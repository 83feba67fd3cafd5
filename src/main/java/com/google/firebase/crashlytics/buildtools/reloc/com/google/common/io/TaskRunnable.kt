/*
 * Lazily builds one shared alarm-usage SoundPool in SoundEffects and queues three sound resources
 * to load, storing each returned sound id in SoundEffects.soundIds under its resource id. The when
 * has only an else branch, so every taskType runs this setup. The null check makes later runs skip
 * it.
 */
package com.google.firebase.crashlytics.buildtools.reloc.com.google.common.io

import android.content.ContextWrapper
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log

import sound.SoundEffects
import sound.SoundLoadListener

/**
 * Runs one of several posted actions on [target], selected by [taskType].
 */
class TaskRunnable(@JvmField val target: Any?, @JvmField val taskType: Int) : Runnable {

    /**
     * The target must have the type its taskType expects, or the cast throws ClassCastException.
     */
    override fun run() {
        when (taskType) {
            else -> {
                Log.i(SoundEffects.TAG, "init() start")
                if (SoundEffects.soundPool == null) {
                    val attributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                    SoundEffects.soundPool = SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build()
                    // Throws ClassCastException unless target is a ContextWrapper.
                    val applicationContext = (target as ContextWrapper).applicationContext
                    val soundPool = SoundEffects.soundPool!!
                    // Registered before any load call, so every load's completion reaches the
                    // listener.
                    soundPool.setOnLoadCompleteListener(SoundLoadListener())
                    for (resId in listOf(2131623948, 2131623949, 2131623950)) {
                        val loadingPool = SoundEffects.soundPool!!
                        // The returned sound id is what a SoundPool needs to play this sound.
                        val soundId = loadingPool.load(applicationContext, resId, 1)
                        SoundEffects.soundIds.put(resId, soundId)
                    }
                }
            }
        }
    }
}
