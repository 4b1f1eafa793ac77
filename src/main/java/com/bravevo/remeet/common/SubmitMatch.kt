/*
 * Ties a match result string to a channel name and key.
 */
package com.bravevo.remeet.common

data class SubmitMatch(
    val channelName: String,
    val channelKey: String,
    val matchResult: String
)
