/*
 * Holds the image view of one expression cell and forwards taps on it to whatever itemClick is
 * assigned, passing layoutPosition.
 */
package com.bravevo.remeet.modules.chat.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.bravevo.remeet.R

class ExpressionHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    val expressionIv: ImageView = itemView.findViewById(R.id.expressionIv)

    var itemClick: (position: Int) -> Unit = {}

    init {
        expressionIv.setOnClickListener {
            itemClick(layoutPosition)
        }
    }
}
