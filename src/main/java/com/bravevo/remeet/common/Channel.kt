/*
 * Pairs a channelKey with a channelName; equality and hashing use both strings.
 */
package com.bravevo.remeet.common

data class Channel(
    val channelKey: String,
    val channelName: String
)
