/*
 * playSuspend maps a warning type to its raw WAV resource, starts that sound from the pool in
 * SoundEffects, remembers the stream id and suspends for the file's length times the loop count;
 * stop uses the remembered id to end the sound early.
 */
package tracking2

import android.content.Context
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.delay
import sound.SoundEffects
import th.co.solbevia.lastmile.R
import th.co.solbevia.lastmile.domain.entities.WarningSoundType

/**
 * Plays the preloaded warning sounds (SoundEffects) for the warning types and reports how long a
 * warning sounded.
 */
object WarningSoundPlayer {
    private val streamIds = HashMap<WarningSoundType, Int>()

    private fun resourceOf(type: WarningSoundType): Int? = when (type) {
        WarningSoundType.CAUTION -> R.raw.warning_caution
        WarningSoundType.DANGER -> R.raw.warning_danger
        WarningSoundType.CRITICAL -> R.raw.warning_critical
        else -> null
    }

    /** Plays [type] [loops] times and returns once it has sounded, with its length in milliseconds. */
    suspend fun playSuspend(context: Context, type: WarningSoundType, loops: Int): Int {
        val resId = resourceOf(type) ?: return 0
        val soundId = SoundEffects.soundIds[resId]
        val soundPool = SoundEffects.soundPool
        // If the pool is not built or the sound is not loaded yet, nothing plays, but the wait
        // below still runs.
        if (soundPool != null && soundId != null) {
            // SoundPool's loop argument counts extra repeats, so loops 3 passes 2 and the sound
            // plays three times.
            streamIds[type] = soundPool.play(soundId, 1f, 1f, 1, loops - 1, 1f)
        }
        // For example, a 1500 ms sound with loops 3 waits 4500 ms.
        val durationMillis = durationOf(context, resId) * loops
        // delay can be cancelled, so cancelling the caller ends the wait but leaves the stream
        // playing until stop is called.
        delay(durationMillis.toLong())
        return durationMillis
    }

    fun stop(context: Context, type: WarningSoundType, loops: Int) {
        streamIds.remove(type)?.let { SoundEffects.soundPool?.stop(it) }
    }

    /** The length of a PCM WAV resource: its data size over its byte rate. */
    private fun durationOf(context: Context, resId: Int): Int {
        val header = ByteArray(44)
        context.resources.openRawResource(resId).use { it.read(header) }
        val wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
        // This reads the canonical 44-byte PCM header: the byte rate is at offset 28 and the data
        // size at offset 40. The Long product avoids Int overflow; for example, 88200 bytes at
        // 44100 bytes/s gives 2000 ms.
        return (wav.getInt(40) * 1000L / wav.getInt(28)).toInt()
    }
}
