/*
 * Holds the state shared between the sound preload and the players.
 */
package sound

import android.media.SoundPool
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's one SoundPool for the warning sounds, built and preloaded at app start (TaskRunnable),
 * and the pool's sound id for each raw resource id (R.raw.warning_caution, _danger, _critical).
 */
object SoundEffects {
    const val TAG = "SoundEffects"

    @Volatile
    var soundPool: SoundPool? = null

    val soundIds = ConcurrentHashMap<Int, Int>()
}
