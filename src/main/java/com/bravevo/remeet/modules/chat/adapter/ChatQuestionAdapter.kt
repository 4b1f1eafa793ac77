/*
 * Shows quick-answer pairs, with each row setting a question and its answer on a QuestionHolder.
 * setData only replaces the list and does not notify the RecyclerView, so the rows show the new
 * data only after the caller triggers a refresh.
 */
package com.bravevo.remeet.modules.chat.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bravevo.remeet.R
import com.bravevo.remeet.common.QuickAnswer

import java.util.ArrayList

class ChatQuestionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var dataList: List<QuickAnswer> = ArrayList()

    fun setData(dataList: List<QuickAnswer>) {
        this.dataList = dataList
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val qh = holder as QuestionHolder
        // When the position lies past the current list, binding is skipped and the recycled row
        // keeps its previous text.
        if (position < dataList.size) {
            val  data = dataList[position]
            qh.questionTv.text = data.askContent
            qh.answerTv.text = data.answerContent
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(R.layout.nim_item_question, parent, false)
        return QuestionHolder(v)
    }

    override fun getItemCount(): Int = dataList.size
}
