/*
 * Holds a red packet's nullable member id, its balance and its content as strings.
 */
package com.bravevo.remeet.common

data class RedPacket(
    val redPacketMemberId: String?,
    val redPacketBalance: String,
    val redPacketContent: String
)
