package com.bravevo.remeet.common

//差评
data class RequestBad(
    val channelName: String,
    val channelKey: String,
    val content: String
)
