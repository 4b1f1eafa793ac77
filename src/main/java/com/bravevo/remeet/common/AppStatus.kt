/*
 * Wraps a single integer type; equality compares only that integer.
 */
package com.bravevo.remeet.common

data class AppStatus(
    val type: Int
)
