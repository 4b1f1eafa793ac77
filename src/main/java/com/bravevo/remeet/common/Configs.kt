/*
 * Wraps a list of Config entries; equality compares the lists element by element in order.
 */
package com.bravevo.remeet.common

data class Configs (
    val list: List<Config>
)
