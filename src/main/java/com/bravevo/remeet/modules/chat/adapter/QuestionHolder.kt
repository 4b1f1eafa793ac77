/*
 * Holds the question and answer text views of a question cell and sets their colours once at
 * creation: the question is white at alpha 0x66 and the answer is opaque white.
 */
package com.bravevo.remeet.modules.chat.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bravevo.remeet.R

class QuestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    var questionTv: TextView = itemView.findViewById(R.id.nimQuestionTv)
    var answerTv: TextView = itemView.findViewById(R.id.nimAnswerTv)

    init {
        questionTv.setTextColor(Color.parseColor("#66ffffff"))
        answerTv.setTextColor(Color.WHITE)
    }
}
