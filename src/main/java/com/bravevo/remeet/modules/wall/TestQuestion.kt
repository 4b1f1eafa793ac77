/*
 * Holds one question's text with its two answer options, their percentages and option values.
 */
package com.bravevo.remeet.modules.wall

class TestQuestion(
    var question: String,
    var positiveAnswer: String,
    var negativeAnswer: String,
    var positivePercent: Float,
    var negativePercent: Float,
    var positiveOptionValue: String,
    var negativeOptionValue: String
)
