/*
 * Carries a channel name and channel key as two strings.
 */
package com.bravevo.remeet.common

data class OpenTreasureBox(
    val channelName: String,
    val channelKey: String
)
