package com.bravevo.remeet.common

//每日投票，percentageA 0.6 表示 60%
data class Vote(
    val voteId: String,
    val voteContent: String,
    val voteAnswerA: String,
    val voteAnswerB: String,
    val percentageA: String,
    val percentageB: String
)
