/*
 * Holds the balance and withdrawable cash as strings, two flags and the red-packet tasks.
 */
package com.bravevo.remeet.common

data class RedPacketInfo(
    //残留金额
    val balance: String,
    val withdrawCash: String,
    val hour48Flag: Boolean,
    val maintenanceFlag: Boolean,
    val redPacketList: List<RedPacketTask>
)
