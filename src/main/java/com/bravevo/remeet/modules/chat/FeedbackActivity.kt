/*
 * Collects a written complaint about the current chat and sends it to the server for the channel
 * of SingleConnectSession.user. The title-bar submit button passes the text to feedback. That
 * method rejects blank input and runs the blocking network call on a background pool. A thrown
 * exception becomes a synthetic error response, so network failures take the same non-success path
 * as server errors. On success the body goes to dealFailed with toast handling, then a
 * confirmation shows and the activity closes.
 */
package com.bravevo.remeet.modules.chat

import android.os.Bundle
import android.view.View
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.util.XLog
import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.coroutines.experimental.async
import okhttp3.ResponseBody
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.toast
import retrofit2.Response

class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initEvent()
    }

    private fun initEvent() {

        titleRightTv.visibility = View.VISIBLE
        titleRightTv.text = "提交"

        titleRightTv.setOnClickListener {
            feedback(commitMsgEt.text.toString())
        }

        backBtn.setBackgroundResource(R.drawable.feedback_x)

        backBtn.setOnClickListener {
            finish()
        }

        commitMsgEt.hint = ("请告诉我们你为什么觉得这次聊天聊的不开心？\n\n" +
                "你的意见对我们很重要，我们会认真根据你的意见改进的。\n\n" +
                "认真填写有机会获得红包奖励哦～")

    }

    private fun feedback(content: String) {

        // isBlank is also true for an empty string, so any whitespace-only content is rejected
        // here before any network work starts.
        if (content.isEmpty() || content.isBlank()) {
            toast("请填写举报内容")
            return
        }

        asyncUI {
            // With no session user or no channel, the let block is skipped and nothing is sent,
            // shown or closed.
            SingleConnectSession.user?.channel?.let {
                // call.execute blocks, so it runs on POOL; await then resumes the UI coroutine
                // with the response.
                val response = async(POOL) {
                    val call = RemeetService.reportChat(it.channelName, it.channelKey, content)
                    try {
                        call.execute()
                    } catch (e: Exception) {
                        XLog.e(e.toString())
                        // Network failure is reported as a synthetic 499 response
                        Response.error<RemeetResponse<Void>>(499, ResponseBody.create(null, "error"))
                    }
                }.await()

                val handleType = ExceptionHandleType.TOAST
                // Any non-success response, including the synthetic 499, shows the error body and
                // then throws, so dealFailed, the confirmation and finish are all skipped.
                val body = if (response.isSuccessful) {
                    response.body()
                } else {
                    val error = response.errorBody().string()
                    response.context.toast(error)
                    throw Exception(error)
                }
                body.dealFailed(handleType)

                // Reached only after dealFailed returns without throwing.
                toast("举报完成")
                finish()
            }
        }
    }

    /**
     * Back press only finishes, the same as the close button.
     */
    override fun onBackPressed() {
        finish()
    }

}
