/*
 * Carries one red packet member id as a single-field data object.
 */
package com.bravevo.remeet.common

data class ReceiveRedPacket(
    val redPacketMemberId: String
)
