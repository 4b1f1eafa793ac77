/*
 * Pairs an exam key with its result values, both as strings.
 */
package com.bravevo.remeet.common

data class TestQuestionSubmit(
    val examKey: String,
    val resultValues: String,
)
