// The calls SDK's shaded Gson annotation hands on to Gson's own, so Gson honours it.
package com.sendbird.calls.shadow.com.google.gson.annotations

typealias SerializedName = com.google.gson.annotations.SerializedName
