package com.bravevo.remeet.common

//在线用户
data class OnlineUserList(
        val lastPageFlag: Boolean,
        val list: List<User>
)
