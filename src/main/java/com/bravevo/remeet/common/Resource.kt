/*
 * Wraps a single url string; data-class equality compares only that url.
 */
package com.bravevo.remeet.common

data class Resource(
    val url: String
)
