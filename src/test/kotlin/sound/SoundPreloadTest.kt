/*
 * Checks that running TaskRunnable with task type 26 loads the three warning sounds into
 * SoundEffects: the shared sound pool is created and each raw resource is mapped to its own sound
 * id. The static SoundEffects state is cleared first, so that nothing loaded earlier can satisfy
 * the assertions.
 */
package sound

import android.app.Application
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.io.TaskRunnable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import th.co.solbevia.lastmile.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SoundPreloadTest {
    @Test
    fun taskType26PreloadsTheThreeWarningSounds() {
        SoundEffects.soundPool = null
        SoundEffects.soundIds.clear()

        // run is called directly, on the test thread.
        TaskRunnable(RuntimeEnvironment.getApplication(), 26).run()

        assertNotNull(SoundEffects.soundPool)
        val raw = setOf(R.raw.warning_caution, R.raw.warning_danger, R.raw.warning_critical)
        assertEquals(raw, SoundEffects.soundIds.keys)
        // Keeping only ids above zero and counting the distinct ones must give three: one
        // positive, different id per sound.
        assertEquals(3, SoundEffects.soundIds.values.filter { it > 0 }.toSet().size)
    }
}
