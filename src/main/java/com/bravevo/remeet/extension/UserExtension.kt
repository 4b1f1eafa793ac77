/*
 * Profile checks and quick-question storage for User. Question-and-answer pairs are kept in
 * quickQuestion as a JSON array string of objects with askAnswerId, askContent, answerContent and
 * answerHint. Both saveQuickQuestion overloads write that string, getQuestions parses it back into
 * Question objects, and userQuestions2QuickAnswers maps those to QuickAnswer pairs.
 */
package com.bravevo.remeet.extension

import com.bravevo.remeet.common.QuestionAnswer
import com.bravevo.remeet.common.QuickAnswer
import com.bravevo.remeet.`object`.User
import com.netease.nim.uikit.dto.Question
import org.json.JSONArray
import org.json.JSONObject

/**
 * An empty voiceLength counts as no audio; otherwise it must parse as a float above 0, and a
 * non-numeric value throws NumberFormatException.
 */
fun User.hasAudioSign() = if (voiceLength.isEmpty()) false else voiceLength.toFloat() > 0

fun User.hasTag() = tagList.size > 0

fun User.hasTextSign() = personalIntro.isNotEmpty()

fun User.hasHeadImg() = headImg.isNotEmpty()

fun User.hasNameAge() = !nickName.isNullOrEmpty() && age != null

fun User.hasQuickQuestion() = hasQuickAnswers()

fun User.saveQuickQuestion(data: List<QuestionAnswer>) {
    quickQuestion = JSONArray().run {
        for (item in data) {
            this.put(JSONObject().apply {
                put("askAnswerId", item.askAnswerId)
                put("askContent", item.askContent)
                put("answerContent", item.answerContent)
                // answerHint is stored empty here, so getQuestions returns an empty hint for these
                // entries.
                put("answerHint", "")
            })
        }
        this.toString()
    }
}

fun User.saveQuickQuestion(json: String) {
    try {
        // Expects a response shaped {data:{list:[...]}}; a missing data or list throws, and the
        // catch leaves quickQuestion as it was.
        val ja = JSONObject(json).optJSONObject("data").optJSONArray("list")
        val userDataArray = JSONArray()
        for (i in 0 until ja.length()) {
            val o = ja.optJSONObject(i)
            val askAnswerId = o.optString("askAnswerId")
            val askContent = o.optString("askContent")
            val answerContent = o.optString("answerContent")
            userDataArray.put(JSONObject().apply {
                put("askAnswerId", askAnswerId)
                put("askContent", askContent)
                put("answerContent", answerContent)
                put("answerHint", "")
            })
        }
        quickQuestion = userDataArray.toString()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun User.getQuestions(): List<Question> {
    if (quickQuestion.isEmpty()) return emptyList()
    return try {
        // One malformed entry aborts the whole parse, giving an empty list rather than a partial
        // one.
        val ja = JSONArray(User.quickQuestion)
        val result = arrayListOf<Question>()
        for (i in 0 until ja.length()) {
            ja.getJSONObject(i).run {
                val id = optString("askAnswerId")
                val question = optString("askContent")
                val answer = optString("answerContent")
                val answerHint = optString("answerHint")
                result.add(Question(question, answerHint, answer, id))
            }
        }
        result
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }
}

fun userQuestions2QuickAnswers(): List<QuickAnswer> {
    return User.getQuestions().let { questions ->
        if (questions.isEmpty()) emptyList()
        else {
            questions.map { question ->
                QuickAnswer(question.question, question.answer)
            }
        }
    }
}
