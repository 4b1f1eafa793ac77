/*
 * Wraps the add-expression row of a list and forwards taps on its container to the replaceable
 * itemClick callback, which does nothing by default.
 */
package com.bravevo.remeet.modules.chat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout

import com.bravevo.remeet.R

/**
 * 添加表情
 */
class AddExpressionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val addExpressionRl: RelativeLayout = itemView.findViewById(R.id.addExpressionRl)

    var itemClick: () -> Unit = {}

    init {
        addExpressionRl.setOnClickListener {
            itemClick()
        }
    }
}
