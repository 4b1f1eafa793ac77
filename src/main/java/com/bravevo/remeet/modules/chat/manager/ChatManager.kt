/*
 * Runs a chat panel inside the given root view: it keeps an in-memory list of ChatMessage entries,
 * hands the whole list to ChatMessageAdapter after each change and scrolls the RecyclerView to the
 * last entry. Call initUi before any messages arrive, so the RecyclerView already has its layout
 * manager and adapter; setListeners wires the talk and expression buttons. Incoming socket
 * messages are added with false and the peer's isMan, while sent ones use true and the local User
 * object's isMan. Expression messages carry JSON that is parsed into ExpressionData, and its url
 * is shown in a full-screen ExpressionWindow.
 */
package com.bravevo.remeet.modules.chat.manager

import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.bravevo.remeet.GlideApp
import com.bravevo.remeet.R
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.delay
import com.bravevo.remeet.modules.chat.SocketMessage
import com.bravevo.remeet.modules.chat.adapter.ChatMessage
import com.bravevo.remeet.modules.chat.adapter.ChatMessageAdapter
import com.bravevo.remeet.modules.chat.expression.ExpressionActivity
import com.bravevo.remeet.modules.chat.expression.ExpressionData
import com.bravevo.remeet.ui.window.ExpressionWindow
import com.bravevo.remeet.ui.window.InputWindow
import com.bravevo.remeet.util.XLog

import kotlinx.coroutines.experimental.Deferred

import org.jetbrains.anko.startActivity

class ChatManager(val rootView: View, val user: User?) : Manager() {

    private var chatAdapter = ChatMessageAdapter()
    /**
     * This list is the only source for the adapter: each add is followed by setData with the same
     * list, and chatMessages.size - 1 is the index that gets scrolled to.
     */
    private var chatMessages = ArrayList<ChatMessage>()

    fun initUi() {
        rootView.findViewById<RecyclerView>(R.id.chatRv).layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        rootView.findViewById<RecyclerView>(R.id.chatRv).adapter = chatAdapter
        chatAdapter.setData(chatMessages)
        // Only taps on "expression_message" items react: item.message is parsed as ExpressionData
        // JSON, and its url opens in a full-screen window marked as a user click. Taps on other
        // types do nothing.
        chatAdapter.itemClick = { _, item ->
            when (item.type) {
                "expression_message" -> {
                    ExpressionWindow(rootView.context).apply {
                        isUserClick = true
                        setPopupWindowFullScreen(true)
                        showExpression(Gson().fromJson(item.message, ExpressionData::class.java).url)
                        showPopupWindow()
                    }
                }
                else -> {
                }
            }
        }
    }

    fun show() {
        rootView.findViewById<RelativeLayout>(R.id.chatRl).visibility = View.VISIBLE
    }

    fun hide() {
        // INVISIBLE hides the panel but keeps its layout space, unlike GONE.
        rootView.findViewById<RelativeLayout>(R.id.chatRl).visibility = View.INVISIBLE
    }

    fun setListeners() {
        rootView.findViewById<LinearLayout>(R.id.talkLl).setOnClickListener {
            showTalkInputWindow()
        }
        rootView.findViewById<LinearLayout>(R.id.sendExpressionLl).setOnClickListener {
            rootView.context.startActivity<ExpressionActivity>()
        }
        rootView.findViewById<TextView>(R.id.chatHintTv).setOnClickListener {
            rootView.context.startActivity<ExpressionActivity>()
        }
    }

    fun onReceiveMessageFromUser(socketMessage: SocketMessage) {
        rootView.findViewById<TextView>(R.id.chatHintTv).visibility = View.INVISIBLE
        // The cast throws ClassCastException when data is not a String.
        val content = socketMessage.data as String
        chatMessages.add(ChatMessage(content, false, user?.isMan
                ?: false, "chatting_message"))
        chatAdapter.setData(chatMessages)
        // After the add, the last index is size - 1; for example, a list of 3 grows to 4 and the
        // view scrolls to index 3.
        rootView.findViewById<RecyclerView>(R.id.chatRv).scrollToPosition(chatMessages.size - 1)
    }

    /**
     * The returned Target is the one that into() binds to helperIv.
     */
    fun onReceiveExpressionMessageFromUser(message: SocketMessage): Target<Drawable> {
        rootView.findViewById<TextView>(R.id.chatHintTv).visibility = View.INVISIBLE
        val content = message.data as String
        // msg only supplies the url to load; the raw JSON string in content is what the
        // ChatMessage stores.
        val msg = Gson().fromJson(message.data as String, ExpressionData::class.java)
        // The expression is added to the chat only once its image has loaded
        return GlideApp.with(rootView.context)
                .load(msg.url)
                .listener(object : RequestListener<Drawable> {

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        e?.printStackTrace()
                        // Returning true tells Glide the failure is handled, so Glide puts no
                        // error drawable on helperIv; on failure the message is never added to the
                        // chat.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The entry is added only here, after the image is ready, so an expression
                        // whose image fails to load never appears in the list.
                        chatMessages.add(ChatMessage(content, false, user?.isMan
                                ?: false, "expression_message"))
                        chatAdapter.setData(chatMessages)
                        rootView.findViewById<RecyclerView>(R.id.chatRv).scrollToPosition(chatMessages.size - 1)
                        ExpressionWindow(rootView.context).apply {
                            setPopupWindowFullScreen(true)
                            showExpression(Gson().fromJson(message.data as String, ExpressionData::class.java).url)
                            showPopupWindow()
                        }
                        // Returning true stops Glide from setting the drawable on helperIv. The
                        // request only fetches and caches the image (DiskCacheStrategy.ALL) before
                        // the popup shows it.
                        return true
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(rootView.findViewById<ImageView>(R.id.helperIv))
    }

    fun onReceiveUnknownMessageFromUser(message: SocketMessage) {
        // Unknown messages are stored with empty text and the type "unknown"; unlike the other
        // handlers, this one leaves the hint view as it is.
        chatMessages.add(ChatMessage("", false, user?.isMan
                ?: false, "unknown"))
        chatAdapter.setData(chatMessages)
        rootView.findViewById<RecyclerView>(R.id.chatRv).scrollToPosition(chatMessages.size - 1)
    }

    fun sendChattingMessage(message: String): Deferred<Unit> {
        rootView.findViewById<TextView>(R.id.chatHintTv).visibility = View.INVISIBLE
        // Sent messages pass true where received ones pass false, and take isMan from the local
        // User object rather than from the peer.
        chatMessages.add(ChatMessage(message, true, com.bravevo.remeet.`object`.User.isMan(), "chatting_message"))
        chatAdapter.setData(chatMessages)
        // The scroll runs after 500 ms through the delay extension, and its Deferred is returned
        // so callers can await it. The size is read when the block runs, so messages added during
        // the wait change the scroll target.
        return delay(500) {
            XLog.i("Scroll", "chatMessages.size = ${chatMessages.size}")
            rootView.findViewById<RecyclerView>(R.id.chatRv).scrollToPosition(chatMessages.size - 1)
        }
    }

    fun sendChattingExpressionMessage(expressionData: String) {
        rootView.findViewById<TextView>(R.id.chatHintTv).visibility = View.INVISIBLE
        chatMessages.add(ChatMessage(expressionData, true, com.bravevo.remeet.`object`.User.isMan(), "expression_message"))
        chatAdapter.setData(chatMessages)
        // Same delayed scroll, but the Deferred is dropped, and the expression window below opens
        // at once without waiting for it.
        delay(500) {
            XLog.i("Scroll", "chatMessages.size = ${chatMessages.size}")
            rootView.findViewById<RecyclerView>(R.id.chatRv).scrollToPosition(chatMessages.size - 1)
        }
        ExpressionWindow(rootView.context).apply {
            setPopupWindowFullScreen(true)
            showExpression(Gson().fromJson(expressionData, ExpressionData::class.java).url)
            showPopupWindow()
        }
    }

    private fun showTalkInputWindow() {
        InputWindow(rootView.context).apply {
            setPopupWindowFullScreen(true)
            // With no peer user, "-1" is passed as the target member id.
            targetMemberId = user?.memberId ?: "-1"
            showPopupWindow()
        }
    }
}
