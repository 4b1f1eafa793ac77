/*
 * Reports a user as a man when sex parses to 0, with a missing or empty value counting as 0.
 */
package com.bravevo.remeet.extension

import com.netease.nim.uikit.dto.RemeetUserInfo

fun RemeetUserInfo.isMan():Boolean {
    return (if (sex.isNullOrEmpty()) 0 else Integer.parseInt(sex!!)) == 0
}
