/*
 * Holds one memberId string, so equality and hashing depend on it alone.
 */
package com.bravevo.remeet.common

data class GenerateChannelName(
    val memberId: String
)
