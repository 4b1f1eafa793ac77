package com.bravevo.remeet.common

/**
 * 任务红包
 */
data class RedPacketTask(
    val redPacketId: String,
    val redPacketTitle: String,
    val redPacketContent: String,
    val redPacketButton: String

)
