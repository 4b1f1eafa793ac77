/*
 * Shows a read-only profile card for another user, chosen by the launch bundle in initData. While
 * chatting, the user comes from SingleConnectSession. Otherwise it is looked up in
 * ChatControl.usermap by session id and converted with User.fromUserInfo. onCreate renders
 * whatever matchUser holds at that moment. EventBus delivers two events: UpdateUserInfo re-reads
 * the map and re-renders, and StopEvent closes the screen. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.bravevo.remeet.modules.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.`object`.IntentKey
import com.netease.nim.uikit.event.StopEvent
import com.netease.nim.uikit.event.im.UpdateUserInfo
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_userinfo_show.*
import net.frakbot.jumpingbeans.JumpingBeans
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserInfoShowActivity : BaseActivity() {
    private val TAG = "UserInfoShowActivity"

    /**
     * Assigned only in initData, and read again by update(). An UpdateUserInfo delivered before
     * initData runs would throw UninitializedPropertyAccessException.
     */
    private lateinit var sessionId: String
    private var jumpBeans: JumpingBeans? = null

    private var matchUser: User? = null
    /**
     * Replaced with a fresh list on each setTags call, so tags never accumulate across calls.
     */
    private var tagList = arrayListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userinfo_show)
        // Registered before the first render, so an update event can re-render the same views.
        EventBus.getDefault().register(this)
        updateUserInfo(matchUser)

        backBtn.setOnClickListener { finish() }
    }

    override fun initData(savedBundle: Bundle) {
        val isChat = savedBundle.getBoolean(IntentKey.ISCHATTING)
        // A missing key yields an empty string rather than null.
        sessionId = savedBundle.getString(IntentKey.SESSION_ID, "")
        // If the usermap has no entry for the session, matchUser stays null and updateUserInfo
        // leaves the layout untouched.
        if (isChat) {
            matchUser = SingleConnectSession.user
        } else {
            var user = ChatControl.usermap.get(sessionId)
            if(null != user)
                matchUser = User.fromUserInfo(user)
        }
    }

    private fun updateUserInfo(userInfo: User?) {
        if (userInfo != null) {
            topicRl.visibility = View.GONE
            nicknameTv.text = userInfo.nickname
            // memberId must be a numeric string; otherwise Integer.parseInt throws
            // NumberFormatException.
            headIv.loadHeadImg(userInfo.headimg, Integer.parseInt(userInfo.memberId))
            // Gender picks the icon, the badge colour and the his/her topic title together.
            if (userInfo.isMan) {
                sexIv.setImageResource(R.drawable.male)
                sexAgeLayout.setBackgroundResource(R.drawable.bg_age_blue)
                topicTitleTv.text = getString(R.string.his_topic)
            } else {
                sexIv.setImageResource(R.drawable.female)
                sexAgeLayout.setBackgroundResource(R.drawable.bg_age_red)
                topicTitleTv.text = getString(R.string.her_topic)
            }
            // For example, age 23 renders as "23岁".
            ageTv.text = "${userInfo.age}岁"
            titleRightTv.visibility = View.GONE   //编辑个人信息
            // INVISIBLE rather than GONE keeps the intro area's space when there is no signature.
            if (!userInfo.sign.isNullOrEmpty()) {//自我介绍
                introContainerRl.visibility = View.VISIBLE
                personal.visibility = View.VISIBLE
                view2.visibility = View.VISIBLE
                introduceTv.visibility = View.VISIBLE
                introduceTv.text = userInfo.sign
            } else {
                introContainerRl.visibility = View.INVISIBLE
                personal.visibility = View.INVISIBLE
                view2.visibility = View.INVISIBLE
            }
        }
    }

    private fun setTags(tags: String?) {
        editHobbyLabelTv.visibility = View.GONE
        if (!tags.isNullOrEmpty()) {
            tagList = arrayListOf()
            // Splitting "a,b" gives two tags; a trailing comma, as in "a,", adds an empty tag.
            val tagArray: List<String> = tags!!.split(",")
            for (tag in tagArray) {
                tagList.add(tag)
            }
            editHobbyLabelTv.visibility = if(tagList.isEmpty()) View.INVISIBLE else View.GONE
            // Each tag is inflated from item_tag_unenable as a TextView.
            tagContainer.adapter = object : TagAdapter<String>(tagList) {
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    val tagView = LayoutInflater.from(this@UserInfoShowActivity.context).inflate(R.layout.item_tag_unenable, parent, false) as TextView
                    tagView.text = t
                    return tagView
                }
            }
        }
    }

    private fun stopJump() {
        // Safe when no JumpingBeans was ever created.
        jumpBeans?.stopJumping()
        playingTv.visibility = View.INVISIBLE
        clickHintTv.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Stops the animation whenever the screen leaves the foreground.
        stopJump()
    }

    @Subscribe
    fun update(updateUserInfo: UpdateUserInfo) {
        // Re-reads the shared map instead of trusting the event payload.
        var user = ChatControl.usermap.get(sessionId)
        if(null != user){
            matchUser = User.fromUserInfo(user)
            updateUserInfo(matchUser)
            // Clears the sticky copy only after applying it, so an unmatched event stays
            // available.
            EventBus.getDefault().removeStickyEvent(updateUserInfo)
        }
    }

    @Subscribe
    fun otherStop(stopEvent: StopEvent) {
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
