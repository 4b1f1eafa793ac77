/*
 * Pairs a recommended member's id with an integer client action type.
 */
package com.bravevo.remeet.common

data class RecommendAction(
    val recommendMemberId: String,
    val clientActionType: Int
)
