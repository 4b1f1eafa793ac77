/*
 * Groups a question-and-answer id with the question and answer texts.
 */
package com.bravevo.remeet.common

data class QuestionAnswer(
    val askAnswerId: String,
    val askContent: String,
    val answerContent: String
)
