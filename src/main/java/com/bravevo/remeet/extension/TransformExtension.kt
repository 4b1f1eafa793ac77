/*
 * Builds a new RemeetUserInfo from the User singleton's profile fields, turning sex and id into
 * strings, tags into one string, and a null age into 0.
 */
package com.bravevo.remeet.extension

import com.bravevo.remeet.`object`.User
import com.netease.nim.uikit.dto.RemeetUserInfo

fun User.toRemeetUserInfo(): RemeetUserInfo {
    return RemeetUserInfo().apply {
        headimg = User.headImg
        nickname = User.nickName
        city = User.locateCity
        questions = User.quickQuestion
        sex = User.sex.toString()
        tag = User.tagListToString()
        audio = User.audioOnline
        audioLength = User.voiceLength
        id = User.id.toString()
        sign = User.personalIntro
        age = User.age ?: 0
    }
}
