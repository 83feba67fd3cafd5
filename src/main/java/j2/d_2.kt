package j2

import K.h_2
import P6.F
import android.net.Uri
import android.view.InputEvent
import k2.e_2
import k2.f_2
import k2.g_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Each working method runs one call on a inside async on a fresh scope built from F.a, and returns
 * that job passed through h_2.e.
 */
class d_2(val a: e_2) {

    fun a(deletionRequest: k2.a_2): T3.d_2 {
        throw NullPointerException()
    }

    fun b(): T3.d_2 {
        return h_2.e(CoroutineScope(F.a).async {
            a.c()
        })
    }

    fun c(
        attributionSource: Uri, event: InputEvent?,
    ): T3.d_2 {
        return h_2.e(CoroutineScope(F.a).async {
            a.e(attributionSource, event)
        })
    }

    fun d(request: f_2): T3.d_2 {
        throw NullPointerException()
    }

    fun e(trigger: Uri): T3.d_2 {
        return h_2.e(CoroutineScope(F.a).async {
            a.i(trigger)
        })
    }

    fun f(request: g_2): T3.d_2 {
        throw NullPointerException()
    }

    fun g(request: k2.h_2): T3.d_2 {
        throw NullPointerException()
    }
}
