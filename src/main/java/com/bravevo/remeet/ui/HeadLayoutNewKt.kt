/*
 * Packs the User profile fields and Voice.voicePath into one HeadLayoutData.
 */
@file:JvmName("HeadLayoutNewKt")

package com.bravevo.remeet.ui

import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.`object`.Voice

fun User.toHeadLayoutData() = HeadLayoutData(nickName, headImg, voiceLength, Voice.voicePath, age, sex)
