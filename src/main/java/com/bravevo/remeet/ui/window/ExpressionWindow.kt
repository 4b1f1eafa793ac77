/*
 * Shows an image, loaded from a URL with Glide, in a popup that closes itself after ten seconds
 * unless the popup was opened by a user click. The main-thread Handler `handler` carries the delayed
 * auto-dismiss message. Both the manual dismissal path and the popup's own onDismiss remove that
 * message, so a pending timeout never fires after the window has closed.
 */
package com.bravevo.remeet.ui.window

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView

import com.bravevo.remeet.GlideApp
import com.bravevo.remeet.R

import razerdp.basepopup.BasePopupWindow

class ExpressionWindow(context: Context) : BasePopupWindow(context) {

    lateinit var exitIv: ImageView
    lateinit var expressionIv: ImageView

    var isUserClick = false

    /**
     * Message code for the timeout; `handler` only acts on messages with this `what` value.
     */
    val MSG_AUTO_MISS = 10011
    val autoMiss = 10 * 1000L
    /**
     * Bound to the main looper, so the timeout dismissal runs on the UI thread.
     */
    val handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_AUTO_MISS -> {
                    dismissExpression()
                }
            }
        }
    }

    override fun onCreatePopupView(): View {
        val contentView = View.inflate(context, R.layout.window_expression, null)
        exitIv = contentView.findViewById(R.id.exitIv)
        expressionIv = contentView.findViewById(R.id.expressionIv)
        return contentView
    }

    /**
     * exitIv is assigned in onCreatePopupView, which has to run before this view is requested.
     */
    override fun getClickToDismissView(): View {
        return exitIv
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

    override fun initAnimaView(): View? {
        return null
    }

    /**
     * Each call without a user click queues another timeout, measured from that call. The first
     * timeout to fire runs dismissExpression, which removes the remaining queued timeouts.
     */
    fun showExpression(url: String) {
        if (!isUserClick) {
            handler.sendEmptyMessageDelayed(MSG_AUTO_MISS, autoMiss)
        }
        GlideApp.with(expressionIv).load(url).into(expressionIv)
    }

    fun dismissExpression() {
        handler.removeMessages(MSG_AUTO_MISS)
        dismiss()
    }

    /**
     * Also clears the timeout when the popup closes by another route, such as a tap on exitIv.
     */
    override fun onDismiss() {
        super.onDismiss()
        handler.removeMessages(MSG_AUTO_MISS)
    }
}
