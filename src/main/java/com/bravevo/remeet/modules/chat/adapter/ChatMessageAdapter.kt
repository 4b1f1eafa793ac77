/*
 * Binds ChatMessage rows to ChatItemViewHolder and relays expression taps to itemClick along with
 * the position and message. setData expects the new list to extend the old one, so it announces
 * only the tail as inserted.
 */
package com.bravevo.remeet.modules.chat.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.bravevo.remeet.R

import java.util.ArrayList

class ChatMessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data : List<ChatMessage> = ArrayList()
    private var startSize = 0
    private var dataCount = 0

    var itemClick: (position: Int, chatMessage: ChatMessage) -> Unit = { _, _ -> }

    fun setData(data: List<ChatMessage>) {
        this.data = data
        // Example: with 3 rows already shown and a new list of 5, rows 3 and 4 are announced as
        // inserted.
        notifyItemRangeInserted(startSize, data.size - dataCount)
        startSize = data.size
        dataCount = data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_chat, parent, false)
        return ChatItemViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder as ChatItemViewHolder
        if (position < data.size) {
            val message = data[position]
            holder.setMessage(message)
            // The lambda captures this bind's position and message, so it is replaced each time
            // the holder is rebound.
            holder.expressionClick = {
                itemClick(position, message)
            }
        }
    }
}
