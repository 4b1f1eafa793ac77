/*
 * Shows a profile card (nickname, age, sex, city, intro, head image and three quick-question
 * answers) for either the signed-in user or another user passed in the launch bundle. initData
 * reads the preview type and picks one StartChatUIInit strategy plus the head image URL. onCreate
 * then registers for EventBus, runs that strategy's initUI and wires the buttons to its chat
 * methods. Only the startChat strategy actually starts text or voice chat; the others hide the
 * chat bar or do nothing. EventBus updates redraw parts of the card while the activity is alive.
 */
package com.bravevo.remeet.modules.chat

import android.content.Context
import android.os.Bundle
import android.view.View

import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.getQuestions
import com.bravevo.remeet.extension.hasQuickQuestion
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.extension.lookBigImg
import com.bravevo.remeet.modules.event.UpdateHeadImgAndSign
import com.bravevo.remeet.modules.event.UpdatePersonalInfo
import com.bravevo.remeet.modules.event.UpdateQuickQuestion
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.dto.RemeetUserInfo
import com.netease.nim.uikit.event.ApplyAudioEvent

import kotlinx.android.synthetic.main.activity_personal_pre.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StartChatActivity : BaseActivity() {

    private var user: com.bravevo.remeet.common.User? = null
    private var type: Int = TYPE_SELF

    /**
     * Assigned only in initData. initView and the click listeners call it, so initData must run
     * first or access throws UninitializedPropertyAccessException.
     */
    private lateinit var startChatUIInit: StartChatUIInit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_pre)
        // Registered before initView so update events are received from the start; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        initView()
        initEvent()
    }

    /**
     * Head image URL shown full size on tap; when null, tapping does nothing. It is set once in
     * initData, and updateHeadAndSign reloads the image view without changing it.
     */
    var headImg: String? = null

    override fun initData(savedBundle: Bundle) {
        super.initData(savedBundle)
        user = savedBundle.getSerializable(IntentKey.USER) as? com.bravevo.remeet.common.User
        // A missing key defaults to TYPE_OTHER, so an intent carrying just a user opens the
        // chat-able profile. Unrecognised values fall through to otherInfo, like
        // TYPE_OTHER_PREVIEW.
        val previewType = savedBundle.getInt(IntentKey.PREVIEW_TYPE, TYPE_OTHER)
        if (previewType == TYPE_SELF) {
            startChatUIInit = personalInfo
            headImg = User.headImg
        } else if (previewType == TYPE_OTHER) {
            startChatUIInit = startChat
            headImg = user?.headimg
        } else if (previewType == TYPE_OTHER_PREVIEW) {
            startChatUIInit = otherInfo
            headImg = user?.headimg
        } else if (previewType == TYPE_NULL_PREVIEW) {
            startChatUIInit = nullPreview
            headImg = null
        } else {
            startChatUIInit = otherInfo
            headImg = user?.headimg
        }
    }

    private fun initView() {
        startChatUIInit.initUI()
    }

    private fun initEvent() {

        chatMicBtn.setOnClickListener {
            startChatUIInit.startVoiceChat()
        }

        chatTextBtn.setOnClickListener {
            startChatUIInit.startTextChat()
        }

        backBtn.setOnClickListener { finish() }

        headIv.setOnClickListener {
            if (headImg != null) {
                headIv.lookBigImg(this, headImg)
            }
        }

    }

    private fun manUIInit() {
        answerTitleTv.text = "他的快问快答"
        question1Tv.text = "他的家乡是？"
        question2Tv.text = "他超级喜欢的兴趣爱好是？"
        question3Tv.text = "他正在玩的动漫，综艺，或者游戏是？"
    }

    private fun womanUIInit() {
        answerTitleTv.text = "她的快问快答"
        question1Tv.text = "她的家乡是？"
        question2Tv.text = "她超级喜欢的兴趣爱好是？"
        question3Tv.text = "她正在玩的动漫，综艺，或者游戏是？"
    }

    private fun initSelf() {
        answerTitleTv.text = "我的快问快答"
        question1Tv.text = "我的家乡是？"
        question2Tv.text = "我超级喜欢的兴趣爱好是？"
        question3Tv.text = "我正在玩的动漫，综艺，或者游戏是？"
        // Answers are filled only when quick questions exist; otherwise the layout's answer text
        // stays.
        if (User.hasQuickQuestion()) {
            val list = User.getQuestions()
            // With fewer than three entries the failing index is caught and earlier answers stay.
            // For example, two entries fill answer1 and answer2 and leave answer3 unchanged.
            try {
                answer1Tv.text = list[0].answer
                answer2Tv.text = list[1].answer
                answer3Tv.text = list[2].answer
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        introduceTv.text = User.personalIntro
        headIv.loadHeadImg()
    }

    /**
     * apply runs only on a non-null user, so with no user nothing here changes. A short
     * askAnswerList is caught the same way as in initSelf.
     */
    private fun initOther() = user?.apply {
        introduceTv.text = this.sign
        headIv.loadHeadImg(this.headimg)
        if (this.askAnswerList != null) {
            try {
                answer1Tv.text = this.askAnswerList!![0].answerContent
                answer2Tv.text = this.askAnswerList!![1].answerContent
                answer3Tv.text = this.askAnswerList!![2].answerContent
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The only strategy that starts chats; both kinds are keyed by the viewed user's memberId.
     */
    private val startChat: StartChatUIInit = object : StartChatUIInit {

        override fun initUI() {
            // The question labels differ only in the pronoun, chosen from the viewed user's isMan.
            if (user!!.isMan) {
                manUIInit()
            } else {
                womanUIInit()
            }
            initOther()
            nicknameTv.text = user?.nickname
            sexAgeLayout.setAge(user?.age)
            // With no user, sex falls back to man.
            sexAgeLayout.setMan(user?.isMan ?: true)
            locationLayout.setCity(user?.areaName)
        }

        override fun startVoiceChat() {
            call(user!!.memberId)
        }

        override fun startTextChat() {
            IM.chatWith(context = this@StartChatActivity, account = user!!.memberId)
        }

        private fun call(sessionId: String) {
            // Announces the audio request on EventBus first. It then fills the sender's profile
            // from the UserConf preferences, with 0 or empty defaults for missing keys, and hands
            // it to ChatMessageProxy before sendMessage goes to sessionId.
            EventBus.getDefault().post(ApplyAudioEvent(sessionId))
            val sharedPreferences = getSharedPreferences("UserConf", Context.MODE_PRIVATE)
            val userInfo = RemeetUserInfo()
            userInfo.age = sharedPreferences.getInt("age", 0)
            // Sex is stored as an int but RemeetUserInfo takes text, so 1 becomes "1".
            userInfo.sex = sharedPreferences.getInt("sex", 0).toString()
            userInfo.city = sharedPreferences.getString("locateCity", "")
            userInfo.questions = sharedPreferences.getString("quickQuestion", "")
            userInfo.headimg = sharedPreferences.getString("headimg", "")
            userInfo.nickname = sharedPreferences.getString("nickname", "")
            userInfo.id = sharedPreferences.getString("id", "").toString()
            ChatMessageProxy.setUserInfo(userInfo)
            ChatMessageProxy.sendMessage(ChatMessageProxy.MESSAGE_CALL, sessionId)
        }

    }

    /**
     * Read-only view of another user: chat calls are no-ops and the chat bar is hidden.
     */
    private val otherInfo: StartChatUIInit = object : StartChatUIInit {

        override fun startVoiceChat() {

        }

        override fun startTextChat() {

        }

        override fun initUI() {
            if (user!!.isMan) {
                manUIInit()
            } else {
                womanUIInit()
            }
            initOther()
            nicknameTv.text = user?.nickname
            sexAgeLayout.setAge(user?.age)
            sexAgeLayout.setMan(user?.isMan ?: true)
            locationLayout.setCity(user?.areaName)
            startChatLl.visibility = View.GONE
        }
    }

    /**
     * Own profile built from the global User object; chat calls are no-ops and the chat bar is
     * hidden.
     */
    private val personalInfo: StartChatUIInit = object : StartChatUIInit {

        override fun startVoiceChat() {

        }

        override fun startTextChat() {

        }

        override fun initUI() {
            initSelf()
            nicknameTv.text = User.nickName
            sexAgeLayout.setAge(User.age)
            sexAgeLayout.setMan(User.isMan())
            locationLayout.setCity(User.locateCity)
            startChatLl.visibility = View.GONE
        }

    }

    /**
     * Keeps every no-op default, so the layout shows its default content and the chat buttons do
     * nothing.
     */
    private val nullPreview: StartChatUIInit = object : StartChatUIInit {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun updateHeadAndSign(updateHeadImgAndSign: UpdateHeadImgAndSign) {
        headIv.loadHeadImg()
        introduceTv.text = User.personalIntro
    }

    @Subscribe
    fun updateQuickQuestion(updateQuickQuestion: UpdateQuickQuestion) {
        // Same three-entry rule as initSelf: a short list leaves the later answers unchanged.
        val list = User.getQuestions()
        try {
            answer1Tv.text = list[0].answer
            answer2Tv.text = list[1].answer
            answer3Tv.text = list[2].answer
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Subscribe
    fun updatePersonalInfo(updatePersonalInfo: UpdatePersonalInfo) {
        // Re-runs the chosen strategy's initUI. personalInfo re-reads User, while otherInfo and
        // startChat redraw from the same user object.
        initView()
    }

    /**
     * Values of IntentKey.PREVIEW_TYPE that initData maps to a strategy.
     */
    companion object {
        val TYPE_SELF = 0
        val TYPE_OTHER = 1
        val TYPE_OTHER_PREVIEW = 2
        val TYPE_NULL_PREVIEW = 3
    }

}
