/*
 * A SoundPool load listener whose only effect is one log line per finished load.
 */
package sound

import android.media.SoundPool
import android.util.Log

/** Logs each preloaded sound as the pool finishes decoding it; status 0 is success. */
class SoundLoadListener : SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        if (status == 0) {
            Log.i(SoundEffects.TAG, "onLoadComplete() sampleId => $sampleId")
        } else {
            // A failed load is only logged; nothing here retries it or changes SoundEffects.
            Log.e(SoundEffects.TAG, "onLoadComplete() sampleId => $sampleId failed, status => $status")
        }
    }
}
