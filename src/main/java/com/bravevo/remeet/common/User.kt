/*
 * Holds a member profile that is parsed from socket JSON with Gson or built from the UI kit's
 * RemeetUserInfo, and can be turned back into a RemeetUserInfo. The round trip loses data: going
 * from RemeetUserInfo keeps only the basic profile fields.
 */
package com.bravevo.remeet.common

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.netease.nim.uikit.dto.RemeetUserInfo
import java.io.Serializable
import org.json.JSONObject

data class User(
    val memberId: String,
    val age: Int,
    val nickname: String,
    val headimg: String,
    val areaName: String?,
    val sign: String?,
    val audio: String?,
    val audioLength: String?,
    val sex: String,
    val talkType: String?,
    val channel: Channel?,
    val examResult: String?,
    val countdown: String?,
    val sharedCode: String?,
    val askAnswerList: List<QuickAnswer>?
) : Serializable {

    val isMan: Boolean
        get() {
            // Sex is a string code, and only "0" counts as male, so any other value gives false.
            return sex == "0"
        }

    fun toRemeetUserInfo(): RemeetUserInfo {
        val info = RemeetUserInfo()
        info.headimg = headimg
        info.nickname = nickname
        info.city = areaName
        // Gson writes a null answer list as the JSON text null, not as an empty array.
        info.questions = Gson().toJson(askAnswerList)
        info.sex = sex
        info.audio = audio
        info.audioLength = audioLength
        info.id = memberId
        info.sign = sign
        info.age = age

        // The answers are stored twice, once as JSON text in questions and once as converted
        // entries.
        askAnswerList?.forEach { quickAnswer ->
            info.askAnswerList.add(quickAnswer.toQuestion())
        }
        return info
    }

    companion object {
        fun fromSocketJson(json: JSONObject): User? {
            val value = json.opt("resultValue").toString()
            try {
                // Malformed JSON returns null instead of throwing, but other Gson exceptions are
                // not caught.
                return Gson().fromJson(value, User::class.java)
            } catch (e: JsonSyntaxException) {
            }
            return null
        }

        fun fromUserInfo(remeetUserInfo: RemeetUserInfo): User {
            // RemeetUserInfo carries no talk type, channel, exam result, countdown, share code or
            // answer list here, so these fields are set to null.
            return User(
                remeetUserInfo.id, remeetUserInfo.age, remeetUserInfo.nickname,
                remeetUserInfo.headimg, remeetUserInfo.city, remeetUserInfo.sign, remeetUserInfo.audio, remeetUserInfo.audioLength,
                remeetUserInfo.sex, null, null, null, null, null, null
            )
        }
    }
}
