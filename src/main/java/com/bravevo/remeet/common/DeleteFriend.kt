/*
 * Carries a single faccid string, the same shape as AddFriend but a distinct type.
 */
package com.bravevo.remeet.common

data class DeleteFriend(
    val faccid: String
)
