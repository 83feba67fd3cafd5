// The calls SDK's shaded copy of Gson (com.sendbird.calls.shadow.com.google.gson) hands on to Gson.
package com.sendbird.calls.shadow.com.google.gson

typealias JsonObject = com.google.gson.JsonObject
typealias JsonArray = com.google.gson.JsonArray
typealias JsonElement = com.google.gson.JsonElement

object JsonParser {
    @JvmStatic
    fun parseString(json: String): JsonElement = com.google.gson.JsonParser.parseString(json)
}
