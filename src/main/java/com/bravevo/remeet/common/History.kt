/*
 * Immutable triple of memberId, nickname and headimg strings; all three take part in equality.
 */
package com.bravevo.remeet.common

data class History(
    val memberId: String,
    val nickname: String,
    val headimg: String
)
