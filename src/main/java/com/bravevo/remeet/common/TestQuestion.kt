/*
 * Generic question holder; the option type T is chosen by the caller.
 */
package com.bravevo.remeet.common

data class TestQuestion<T>(
    val subjectTitle: String,
    val subjectContent: String,
    val subjectOptionList: List<T>
)
