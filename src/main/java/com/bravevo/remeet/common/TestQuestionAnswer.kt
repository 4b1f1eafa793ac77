/*
 * Holds one answer option; every field, including the percentage, is a string.
 */
package com.bravevo.remeet.common

data class TestQuestionAnswer(
    val optionContent: String,
    val optionDisplay: String,
    val optionValue: String,
    val optionPercentageDistribution: String,
)
