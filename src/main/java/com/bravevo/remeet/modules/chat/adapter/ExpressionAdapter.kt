/*
 * Fills a RecyclerView with an add cell at position 0, followed by one image cell per
 * ExpressionData, so adapter positions are list indices plus one. setData replaces the list and
 * redraws everything. initActivity has to run before any image cell is bound, because Glide loads
 * through that activity. Taps on either kind of cell reach itemClick with the adapter position.
 */
package com.bravevo.remeet.modules.chat.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.modules.chat.expression.ExpressionData
import java.util.LinkedList

class ExpressionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var expressionList: List<ExpressionData> = LinkedList()

    /**
     * Receives adapter positions, not list indices: subtract one to reach expressionList.
     */
    var itemClick: (position: Int) -> Unit = {}

    lateinit var activity: BaseActivity

    fun setData(expressionList: List<ExpressionData>) {
        this.expressionList = expressionList
        notifyDataSetChanged()
    }

    fun initActivity(activity: BaseActivity) {
        this.activity = activity
    }

    companion object {
        const val TYPE_EXPRESSION = 324921
        const val TYPE_ADD_EXPRESSION = 324922
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ADD_EXPRESSION -> {
                val view =
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_expression_add, parent, false)
                return AddExpressionHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent?.context).inflate(R.layout.item_expression, parent, false)
                return ExpressionHolder(view)
            }
        }

    }

    override fun getItemCount(): Int {
        // The extra slot is the add cell, so an empty list still shows one item.
        return expressionList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (position <= expressionList.size) {
            // Position 0 is the add button, so expressions are shifted by one.
            val data = if (position >= 1) expressionList[position - 1] else null
            when (getItemViewType(position)) {
                TYPE_EXPRESSION -> {
                    holder as ExpressionHolder
                    // Throws if initActivity has not been called, since activity is lateinit.
                    Glide.with(activity)
                        .load(data?.url)
                        .into(holder.expressionIv)
                    // Ignores the position the holder passes and reports the one captured at bind
                    // time.
                    holder.itemClick = {
                        itemClick(position)
                    }
                }
                TYPE_ADD_EXPRESSION -> {
                    holder as AddExpressionHolder
                    holder.itemClick = {
                        itemClick(position)
                    }
                }

            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_ADD_EXPRESSION
            else -> TYPE_EXPRESSION
        }
    }
}
