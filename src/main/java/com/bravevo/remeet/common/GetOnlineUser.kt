/*
 * Holds lastMemberId as its sole field; equality and hashing derive from that string.
 */
package com.bravevo.remeet.common

data class GetOnlineUser(
    val lastMemberId: String
)
