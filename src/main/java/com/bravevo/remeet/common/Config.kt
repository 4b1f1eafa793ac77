/*
 * One key and value string pair; Configs groups a list of these.
 */
package com.bravevo.remeet.common

data class Config(
    val key: String,
    val value: String
)
