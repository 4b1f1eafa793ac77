package com.bravevo.remeet.common

//登录、个人主页返回的用户信息
data class UserInfo(
    val id: String,
    val ticket: String,
    val newMember: Boolean,
    val nickname: String?,
    val headimg: String?,
    val sex: Int?,
    val age: Int?,
    val audio: String?,
    val audioLength: String?,
    val tag: String?,
    val sign: String?,
    val sharedCode: String?,
    val mobile: String?
)
