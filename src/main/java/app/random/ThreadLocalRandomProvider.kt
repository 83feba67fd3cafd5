package app.random

import A5.a_2
import A5.b_2
import java.util.Random

/**
 * Supplies a [Random] that is kept separately for each thread.
 */
class ThreadLocalRandomProvider : a_2() {
    val randomThreadLocal = b_2(0)

    /**
     * Reads randomThreadLocal on every call; no Random is cached in this class.
     */
    override fun e(): Random = randomThreadLocal.get()
}
