package com.bravevo.remeet.common

//历史消息
data class HistoryResponse(
        val list: List<History>
)
