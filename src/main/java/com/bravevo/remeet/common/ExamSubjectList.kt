/*
 * Generic container pairing a list of unconstrained T items with an examKey string.
 */
package com.bravevo.remeet.common

data class ExamSubjectList<T>(
    val examSubjectList: List<T>,
    val examKey: String
)
