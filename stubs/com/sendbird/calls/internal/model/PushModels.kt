// Stand-in for the calls SDK's push models, com.sendbird.calls.internal.model (a hosted calling
// service, not rebuilt): a registered push token, and the device details sent with it.
package com.sendbird.calls.internal.model

import android.os.Build
import com.sendbird.calls.internal.PushTokenType

data class PushData(val pushToken: String, val pushTokenType: PushTokenType)

data class PushDeviceInfo(
    val manufacturer: String? = Build.MANUFACTURER,
    val model: String? = Build.MODEL,
    val osVersion: String? = Build.VERSION.RELEASE
)
