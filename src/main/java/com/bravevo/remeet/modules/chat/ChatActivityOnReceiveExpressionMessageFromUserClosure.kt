package com.bravevo.remeet.modules.chat

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.chat.adapter.ChatMessage
import com.bravevo.remeet.modules.chat.expression.ExpressionData
import com.bravevo.remeet.ui.window.ExpressionWindow

class ChatActivityOnReceiveExpressionMessageFromUserClosure(private val activity: ChatActivity, private val content: String, private val message: SocketMessage) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        e?.printStackTrace()
        return true
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        activity.chatMessages.add(ChatMessage(content, false, activity.matchUser?.isMan
                ?: false, "expression_message"))
        activity.chatAdapter.data = activity.chatMessages
        activity.findViewById<RecyclerView>(R.id.chatRv).scrollToPosition(activity.chatMessages.size - 1)
        val expressionWindow = ExpressionWindow(activity)
        expressionWindow.setPopupWindowFullScreen(true)
        expressionWindow.showExpression(Gson().fromJson(message.data as String, ExpressionData::class.java).url)
        expressionWindow.showPopupWindow()
        return true
    }
}
