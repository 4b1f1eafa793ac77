/*
 * Pairs a vote id with the chosen answer, both as strings.
 */
package com.bravevo.remeet.common

data class RequestVote(
    val voteId: String,
    val voteAnswer: String
)
