/*
 * Shows the screen for picking a chat mode, with each mode's remaining count taken from the two
 * counter fields. initView writes each count into its label. Once a count is zero, it puts a share
 * prompt there instead, which opens a QQ image share when tapped. initEvent sends all three mode
 * rows to MatchActivity. onCreate sets the layout before calling either method, because both use
 * views from it, and then opens the QQ share once on every creation.
 */
package com.bravevo.remeet.modules.chat

import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.util.RichTextUtil
import com.bravevo.remeet.util.XLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.activity_select_chat.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 选择匹配或者聊天
 */
class SelectChatActivity : BaseActivity() {

    //剩余语音次数
    private var voiceCount = 3
    //剩余文字次数
    private var textCount = 3
    //语音匹配
    private val TYPE_VOICE = -1
    //文字匹配
    private val TYPE_TEXT = -2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_chat)
        initView()
        initEvent()
        shareImgToQQ(TYPE_VOICE)
    }

    private fun initView() {

        //语音聊天
        if (voiceCount > 0) {
            // With voiceCount at 3 this reads "今日剩余 3 次", and only the number gets the theme
            // color.
            chatVoiceContentTv.text =
                RichTextUtil().append("今日剩余 ").append("" + voiceCount, resources.getColor(R.color.theme_blue)).append(" 次")
                    .finish()
        } else {
            chatVoiceContentTv.text = "分享获得免费次数"
            // This listener is attached only in the zero-count branch, so the label is tappable
            // only when no uses remain.
            chatVoiceContentTv.setOnClickListener { shareImgToQQ(TYPE_VOICE) }
        }
        //文字聊天
        if (textCount > 0) {
            chatTextContentTv.text =
                RichTextUtil().append("今日剩余 ").append("" + textCount, resources.getColor(R.color.theme_blue)).append(" 次")
                    .finish()
        } else {
            chatTextContentTv.text = "分享获得免费次数"
            chatTextContentTv.setOnClickListener { shareImgToQQ(TYPE_TEXT) }

        }
    }

    private fun initEvent() {
        // Each row starts MatchActivity with no extras, so MatchActivity cannot tell which row was
        // picked.
        backBtn.setOnClickListener { finish() }
        //不限聊天方式
        chatNoLimitRl.setOnClickListener { startActivity<MatchActivity>() }
        //语音聊天
        chatVoiceRl.setOnClickListener { startActivity<MatchActivity>() }
        //文字聊天
        chatTextRl.setOnClickListener { startActivity<MatchActivity>() }

    }


    /**
     * 分享图片到QQ
     */
    private fun shareImgToQQ(type: Int) {
        // Each call creates a Tencent instance from the app id string resource.
        val mTencent = Tencent.createInstance(resources.getString(R.string.tencent_app_id), this)
        val params = Bundle()
        params.putInt("req_type", 5)
        params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif")
        // These callbacks only log or toast and never change voiceCount or textCount.
        mTencent.shareToQQ(this, params, object : IUiListener {
            override fun onComplete(response: Any?) {
                XLog.i("Share", "分享成功")
            }

            override fun onCancel() {
                toast("取消分享")
            }

            override fun onError(error: UiError?) {
                XLog.i("Share", "分享错误 " + error?.errorMessage)
            }
        })
    }

}
