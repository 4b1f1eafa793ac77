/*
 * Builds a topic from a socket JSON message and converts the master flag between Boolean and the
 * strings "1" and "0".
 */
package com.bravevo.remeet.common

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONObject

data class TalkTopic(
    val topicContent: String,
    val topicId: String,
    val masterSlave: String,
) {
    companion object {
        fun fromSocketJson(json: JSONObject): TalkTopic? {
            // A missing key yields the string "null", for which Gson returns null rather than
            // throwing.
            val resultJsonObj = json.opt("resultValue").toString()

            return try {
                Gson().fromJson(resultJsonObj, TalkTopic::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }

        fun bool2MasterSlaveValue(beMaster: Boolean): String {
            return if (beMaster) "1" else "0"
        }
    }

    val isMaster: Boolean
        get() = masterSlave == "1"
}
