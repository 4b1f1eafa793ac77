/*
 * Immutable value holding one faccid string, with generated equality, hashing and copy.
 */
package com.bravevo.remeet.common

data class AddFriend(
    val faccid: String
)
