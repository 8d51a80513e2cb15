/*
 * Parses a JSON message into an ad id, a command and optional params; a missing adId or command
 * throws JSONException, while absent or non-object params become null.
 */
package com.ironsource

import org.json.JSONException
import org.json.JSONObject

data class MessageToNative(
    val adId: String,
    val command: String,
    val params: JSONObject?
) {

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(jsonStr: String): MessageToNative {
            val jsonObject = JSONObject(jsonStr)
            val adId = jsonObject.getString("adId")
            val command = jsonObject.getString("command")
            val params = jsonObject.optJSONObject("params")
            return MessageToNative(adId, command, params)
        }
    }
}
