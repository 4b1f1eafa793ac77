package com.bravevo.remeet.common

/**
 * 宝藏信息
 */
data class Treasure(
    val timeStamp: Long,
    val treasureBoxKey: String?,
    val treasureBoxName: String?,
    val treasureBoxPieceCount: String?,
    val treasureBoxImageUrl: String?,
    val treasureBoxColor: String?,
    val treasureBoxStar: Int?
)
