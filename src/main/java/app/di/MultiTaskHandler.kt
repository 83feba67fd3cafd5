package app.di

import B6.O_2
import N3.i_2
import P3.c0_2
import P3.s_2
import T0.J_2
import T0.X_2
import V1.j_2
import W0.v_2
import android.graphics.Bitmap
import android.hardware.camera2.TotalCaptureResult
import android.util.Log
import android.view.View
import com.sendbird.calls.DirectCall
import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.handler.DialHandler
import e2.B_2
import g1.q_2
import io.flutter.util.ViewUtils
import java.io.IOException
import java.util.concurrent.ExecutorService
import org.chromium.net.UrlResponseInfo
import org.chromium.net.apihelpers.RedirectHandler
import org.webrtc.EglThread
import q1.E_2
import q1.a0_2
import th.co.solbevia.lastmile.MainActivity
import unnamed.DialingCallListener
import unnamed.UnregisterPushTokenHandler
import w.K_2
import w.N_2
import y1.o_2
import y1.r_2

/**
 * One class serving many small callbacks; [kind] selects which behavior each call runs.
 */
class MultiTaskHandler(@JvmField val kind: Int) : DialHandler, N3.d_2<Any?>, r_2, O3.f_2<Any?, Any?>, ViewUtils.ViewVisitor, RedirectHandler, EglThread.ReleaseMonitor, W0.c_2<Any?>, r.a_2<Any?, Any?>, K_2 {
    companion object {
        @JvmStatic
        @Throws(i1.d_2::class)
        fun decodeBitmap(length: Int, data: ByteArray): Bitmap? {
            // Any J_2 from decoding becomes i1.d_2, with both the array size and the requested
            // length in the message. An IOException is wrapped as well.
            val bitmap: Bitmap? = try {
                K.h_2.g(length, data)
            } catch (e: J_2) {
                throw i1.d_2("Could not decode image data with BitmapFactory. (data.length = " + data.size + ", input length = " + length + ")", e)
            } catch (e: IOException) {
                throw i1.d_2(e)
            }
            return bitmap
        }

    }

    /**
     * Every kind ends in O_2.j(result, false), so kind has no effect here.
     */
    override fun a(result: TotalCaptureResult): Boolean = when(kind) {
        26 -> O_2.j(result, false)
        else -> O_2.j(result, false)
        }

    /**
     * Kind 19 only reads the class of b, which fails if b is null. Every other kind shuts down the
     * executor.
     */
    override fun accept(value: Any?) {
        when(kind) {
            19 -> (value as a0_2).b.javaClass
            else -> (value as ExecutorService).shutdown()
        }
    }

    /**
     * Each call returns a new one-element array. Kinds outside 2–6 fall through to f2.d_2.
     */
    override fun b(): Array<o_2>? {
        when(kind) {
            6 -> {
                val dispatcher = j_2.h
                val adjuster = v_2(0L)
                val listConstant = P3.J_2.c
                val payloadList = c0_2.g
                val payloadFactory = e2.f_2(0, payloadList)
                return arrayOf<o_2>(e2.E_2(1, 1, dispatcher, adjuster, payloadFactory))
            }
            2 -> return arrayOf<o_2>(e2.a_2())
            3 -> return arrayOf<o_2>(e2.c_2())
            4 -> return arrayOf<o_2>(e2.d_2(0))
            5 -> return arrayOf<o_2>(B_2())
        }
        return arrayOf<o_2>(f2.d_2())
    }

    override fun onComplete(task: i_2<Any?>) {
        val authEventStreamHandler = MainActivity.authStreamHandler
        if (task.k()) {
            val token = (task.i() as String).toString()
            SendBirdCall.unregisterPushToken(token, UnregisterPushTokenHandler())
        } else {
            Log.i("Main Sendbird VOIP", "unregisterFcmToken() Fail To Get FCM Token " + task.h())
        }
    }

    override fun onRelease(out: EglThread): Boolean = EglThread.b(out)

    /**
     * Kinds 8 and 18 map their inner stream through MultiTaskHandler(20), which takes the c field
     * of each X_2.
     */
    override fun apply_2(next: Any?): Any? = when(kind) {
        8 -> {
            val source = next as q_2
            source.a()
            val inner = source.e0
            val handler = MultiTaskHandler(20)
            P3.J_2.u(s_2.w(inner.b, handler)) }
        18 -> {
            val haveStatement = (next as E_2).p()
            val handler = MultiTaskHandler(20)
            P3.J_2.u(s_2.w(haveStatement.b, handler)) }
        13 -> {
            val call = next as r1.h_2
            P3.J_2.C(call.b) }
        17 -> {
            val task = next as o_2
            task.javaClass.simpleName }
        21 -> (next as V1.a_2).b
        22 -> (next as V1.a_2).c
        20 -> (next as X_2).c
        25 -> {
            // The cast fails on a non-null value that is not a TotalCaptureResult. The result is
            // always null.
            next as TotalCaptureResult?
            null }
        27 -> (next as kotlin.collections.List<Any?>).contains(true)
        24 -> {
            next as Void?
            true }
        else -> { 
            next as TotalCaptureResult?
            N_2.g
            false } 
        }

    /**
     * The event sink gets "5404" on error and "1000" on success. If no sink is set, the !! throws.
     */
    override fun onResult(directCall: DirectCall?, e: SendBirdException?) = if (e != null) {
        Log.i("Main Sendbird VOIP", "[MakeCall] dial -> " + e.message)
        MainActivity.directCallStreamHandler.eventSink!!.success("5404")
    } else {
        Log.i("Main Sendbird VOIP", "[MakeCall] dial -> success")
        // The call is stored before the null check, so a null call with no error throws only after
        // it is saved.
        MainActivity.callHandle.directCall = directCall
        directCall!!
        MainActivity.directCallStreamHandler.eventSink!!.success("1000")
        MainActivity.authStreamHandler
        directCall.setListener(DialingCallListener())
    }

    override fun run(view: View): Boolean = ViewUtils.a(view)

    /**
     * Kind 14 uses RedirectHandlers.b, and every other kind uses RedirectHandlers.a.
     */
    override fun shouldFollowRedirect(info: UrlResponseInfo, newLocationUrl: String?): Boolean = when(kind) {
        14 -> org.chromium.net.apihelpers.RedirectHandlers.b(info, newLocationUrl)
        else -> org.chromium.net.apihelpers.RedirectHandlers.a(info, newLocationUrl)
    }
}
