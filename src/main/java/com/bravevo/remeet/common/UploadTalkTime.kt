package com.bravevo.remeet.common

/**
 * @desc 上报交谈时长参数
 */
data class UploadTalkTime(
    val channelName: String,//频道名
    val time: Int//时长
)
