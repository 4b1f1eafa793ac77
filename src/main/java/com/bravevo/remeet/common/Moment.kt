/*
 * Holds a moment's text plus an optional image URL.
 */
package com.bravevo.remeet.common

data class Moment(
    var momentImage01Url: String? = null,
    val momentText: String
)
