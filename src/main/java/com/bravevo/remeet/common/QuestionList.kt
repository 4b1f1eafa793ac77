/*
 * Generic holder that wraps a list of any element type.
 */
package com.bravevo.remeet.common

data class QuestionList<T>(
    val list: List<T>
)
