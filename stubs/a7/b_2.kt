/* okhttp3.internal.Util under its build-obfuscated name a7.b_2: b = checkDuration, a timeout in whole ms. */
package a7

import java.util.concurrent.TimeUnit
import okhttp3.internal.checkDuration

object b_2 {
    @JvmStatic fun b(duration: Long, unit: TimeUnit): Int = checkDuration("timeout", duration, unit)
}
