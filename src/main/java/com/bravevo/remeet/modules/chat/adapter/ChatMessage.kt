/*
 * Immutable chat entry whose string type, not the numeric companion codes, decides how
 * ChatItemViewHolder renders it.
 */
package com.bravevo.remeet.modules.chat.adapter

data class ChatMessage(
        val message : String,
        val isSelf : Boolean,
        val isMan : Boolean,
        val type : String
) {
    companion object {
        val TEXT_MESSAGE = 100200
        val IMAGE_MESSAGE = 100201
    }
}
