/*
 * Holds a serializable question text and optional answer; toQuestion passes both to Question, with
 * an empty string and null as the other arguments.
 */
package com.bravevo.remeet.common

import com.netease.nim.uikit.dto.Question

import java.io.Serializable

data class QuickAnswer(
    val askContent: String,
    val answerContent: String?
) : Serializable {

    fun toQuestion(): Question{
        return Question(
            askContent,
            "",
            answerContent,
            null
        )
    }
}
