/*
 * Shows a post-chat rating screen for the matched user held by SingleConnectSession, where the
 * viewer can like, dislike or report them. onCreate fills the profile views and wires the clicks.
 * Every choice goes through submit, which posts the rating for the session channel in the
 * background and then either shows a RedPacketTaskDialog or closes. The overridden finish resets
 * the shared ChatFlow and MatchActivity flags, so every exit path, dialog dismissal included,
 * leaves chat state back at normal.
 */
package com.bravevo.remeet.modules.chat

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.dp2px
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.extension.lookBigImg
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.modules.main.fragment.ChatNewFragment
import com.bravevo.remeet.modules.redpacket.RedPacketTaskDialog
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.ui.ChatType
import com.bravevo.remeet.util.XLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import kotlinx.android.synthetic.main.activity_comment_new.*

import org.jetbrains.anko.startActivity

class CommentNewActivity : BaseActivity() {
    /**
     * Captured once when the activity is constructed, so later changes to
     * SingleConnectSession.user are not seen here, though submit rereads the session directly.
     */
    var user = SingleConnectSession.user

    /**
     * A rounded rectangle whose corner radius is converted from 10 dp to pixels by dp2px.
     */
    val background:GradientDrawable = GradientDrawable().apply {
        setColor(Color.parseColor("#ff096b91"))
        cornerRadius = 10.dp2px().toFloat()
        shape = GradientDrawable.RECTANGLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_new)
        // Set on every creation, before any rating is sent.
        ChatNewFragment.canAutoMatch = true
        ChatFlow.getNextState()
        initView()
        initEvent()
    }

    private fun initView() {
        // With no session user the views keep their layout defaults and no title is set.
        user?.let {
            // The title's wording is picked from the user's isMan flag.
            if (it.isMan) {
                titleTv.text = "你喜欢和他聊天吗？"
            } else {
                titleTv.text = "你喜欢和她聊天吗？"
            }
            sexLab.age = it.age
            sexLab.isMan = it.isMan
            cityLab.city = it.areaName
            nicknameTv.text = it.nickname
            headIv.loadHeadImg(it.headimg)
        }
    }

    private fun initEvent() {
        likeIv.setOnClickListener {
            submit(true)
        }

        dislikeIv.setOnClickListener {
            submit(false)
        }

        // Reporting also records a dislike; submit runs asynchronously, so FeedbackActivity starts
        // without waiting for the rating to post.
        reportTv.setOnClickListener {
            submit(false)
            startActivity<FeedbackActivity>()
        }

        headIv.setOnClickListener {
            // Uses the user captured at construction; a null user or headimg is passed as is to
            // lookBigImg.
            headIv.lookBigImg(this,user?.headimg)
        }
    }

    // Leaving is only possible by submitting a rating
    override fun onBackPressed() {
    }

    /**
     * Runs as a UI coroutine: the request moves off the main thread with executeOnBg and is
     * awaited, and dealFailed handles a failed response before data is read.
     */
    private fun submit(like: Boolean) = asyncUI {
        val channel = SingleConnectSession.user?.channel
        // Without a channel nothing is sent and the activity just closes.
        if (channel == null) {
            finish()
        } else {
            val data = RemeetService.submitMatch(channel.channelName, channel.channelKey, like)
                    .executeOnBg().await().dealFailed()
            // A jumpTo equal to this code delays closing until the red packet dialog's callback
            // runs; any other value closes at once.
            if (data.data.jumpTo == "0001") {
                val dialog = RedPacketTaskDialog(this@CommentNewActivity){
                    finish()
                }
                dialog.show()
            } else {
                finish()
            }
        }
    }

    /**
     * Runs on every exit, from submit, the dialog callback or the helpers below, resetting
     * matchFlag and returning ChatFlow to NORMAL type and status before closing.
     */
    override fun finish() {
        MatchActivity.matchFlag = true
        ChatFlow.chatType = ChatType.NORMAL
        ChatFlow.status = ChatFlow.NORMAL
        super.finish()
    }

    private fun shareToQQ25Percent() {
        finish()
    }

    private fun feedback50Percent() {
        finish()
    }

    /**
     * MatchActivity is started before finish, so the matching screen is on top once this one
     * closes.
     */
    private fun goMatch() {
        startActivity<MatchActivity>()
        finish()
    }

    private fun shareToQQ() {
        // Shares to QQ with a fixed title, summary, link and image; the outcome reaches
        // shareListener.
        val tencent = Tencent.createInstance(resources.getString(R.string.tencent_app_id), this)
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", "Remeet-只有00后的脱单神器")
        params.putString("summary", "我们只想做个简单干净的聊天软件，帮你遇见喜欢的人。")
        params.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.bravevo.remeet")
        params.putString("imageUrl", "http://pp.myapp.com/ma_icon/0/icon_52621236_1517135649/96")
        params.putString("appName", "Remeet")
        tencent.shareToQQ(this, params, shareListener)
    }

    /**
     * Each callback only logs the outcome; none closes the screen or changes chat state.
     */
    private val shareListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            XLog.i("Share", "分享成功")
        }

        override fun onCancel() {
            XLog.i("Share", "分享取消")
        }

        override fun onError(error: UiError?) {
            XLog.i("Share", "分享错误")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Forwards activity results to the Tencent SDK so shareListener can fire; for the request and
     * result codes checked here, handleResultData is also called with the same listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener)
        if (requestCode == 10100) {
            if (resultCode == 10103) {
                Tencent.handleResultData(data, shareListener)
            }
        }
    }
}
