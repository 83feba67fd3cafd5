// Stand-in for the calls SDK's com.sendbird.calls.internal.util.PushTokenCachePrefManager (a hosted
// calling service, not rebuilt): the last registered push token and device details, kept as JSON
// in the app's shared preferences.
package com.sendbird.calls.internal.util

import android.content.Context
import com.google.gson.Gson
import com.sendbird.calls.internal.model.PushData
import com.sendbird.calls.internal.model.PushDeviceInfo

class PushTokenCachePrefManager(context: Context) {
    private val prefs = context.getSharedPreferences("com.sendbird.calls.push", Context.MODE_PRIVATE)
    private val gson = Gson()

    val pushData: PushData?
        get() = prefs.getString(PUSH_DATA, null)?.let { gson.fromJson(it, PushData::class.java) }

    val pushDeviceInfo: PushDeviceInfo?
        get() = prefs.getString(DEVICE_INFO, null)?.let { gson.fromJson(it, PushDeviceInfo::class.java) }

    fun putPushData(pushData: PushData) {
        prefs.edit().putString(PUSH_DATA, gson.toJson(pushData)).apply()
    }

    fun putPushDeviceInfo(pushDeviceInfo: PushDeviceInfo) {
        prefs.edit().putString(DEVICE_INFO, gson.toJson(pushDeviceInfo)).apply()
    }

    fun removePushData() {
        prefs.edit().remove(PUSH_DATA).apply()
    }

    fun removePushDeviceInfo() {
        prefs.edit().remove(DEVICE_INFO).apply()
    }

    private companion object {
        const val PUSH_DATA = "push_data"
        const val DEVICE_INFO = "push_device_info"
    }
}
