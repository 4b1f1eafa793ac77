/*
 * Shows the signed-in user's profile (head image, sex icon, nickname, introduction) from the
 * shared User object, and links each row to chat preview, settings, history, sharing, copying a
 * group number, or logout. updateUI rereads User when the view is created, on every resume, and
 * when either of two EventBus events arrives, so the screen follows profile changes made
 * elsewhere. The fragment subscribes to the default EventBus in onCreateView and unsubscribes in
 * onDestroyView, so events are received only while its view exists. Click listeners are attached
 * in onActivityCreated, once the synthetic view references resolve.
 */
package com.bravevo.remeet.modules.main.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.extension.shareAppToQQ
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.modules.chat.StartChatActivity
import com.bravevo.remeet.modules.connection.OnlineConnectionControl
import com.bravevo.remeet.modules.event.UpdateHeadImgAndSign
import com.bravevo.remeet.modules.event.UpdatePersonalInfo
import com.bravevo.remeet.modules.login.LoginActivity
import com.bravevo.remeet.modules.main.SettingActivity
import com.bravevo.remeet.modules.main.VoiceHistoryActivity
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.NotificationUtil
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.newUserDialog
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.fragment_me.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

/**
 * A simple [Fragment] subclass.
 *
 */
class MeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Must stay paired with the unregister in onDestroyView, because EventBus throws if the
        // same subscriber registers twice.
        EventBus.getDefault().register(this)
        return inflater!!.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateUI()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initEvent()
    }

    private fun initEvent() {
        headLl.setOnClickListener {
            context.startActivity<StartChatActivity>(IntentKey.PREVIEW_TYPE to StartChatActivity.TYPE_SELF)
        }
        editInfoRl.setOnClickListener {
            context.startActivity<SettingActivity>()
        }
        joinQQGroupRl.setOnClickListener {
            copyQQ()
        }
        shareRl.setOnClickListener {
            share()
        }
        exitRl.setOnClickListener {
            logout()
        }
        historyRl.setOnClickListener {
            context.startActivity<VoiceHistoryActivity>()
        }
        testRl.setOnClickListener {
            // Opens the new-user dialog with an empty completion callback; nothing happens after
            // it closes.
            mActivity?.let { activity -> activity.newUserDialog { } }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume picks up any User changes made while another activity was in front.
        updateUI()
    }

    fun updateUI() {
        headIv.loadHeadImg()
        // Any user for whom isMan() is false gets the female icon.
        if (User.isMan()) {
            sexIv.setImageResource(R.drawable.male_me)
        } else {
            sexIv.setImageResource(R.drawable.female_me)
        }
        nicknameTv.text = User.nickName
        personalIntroTv.text = User.personalIntro
    }

    private fun share() {
        mActivity?.let { it.shareAppToQQ() }
    }

    /**
     * Only the dialog's positive button signs out. Local state is cleared first: User data,
     * notifications, and the analytics sign-off. Then LoginActivity starts and this activity
     * finishes, and after that the socket closes and IM logs out. If any step throws, the steps
     * after it are skipped and the exception is only printed.
     */
    private fun logout() = mActivity?.let {
        it.showDialog {
            content("是否退出登录？")
            positiveText("确定")
            negativeText("取消")
            onPositive { _, _ ->
                try {
                    User.clear()
                    NotificationUtil.clearNotification()
                    MobclickAgent.onProfileSignOff()
                    MobclickAgent.onKillProcess(this@showDialog.context)
                    mActivity?.startActivity<LoginActivity>()
                    mActivity?.finish()


                    OnlineConnectionControl.closeSocket()
                    IM.apply {
                        logout()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    private fun copyQQ() {
        // The number put on the clipboard here is the same one shown in the dialog text below.
        val clipBoard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", "123456789")
        clipBoard.setPrimaryClip(clip)
        mActivity?.let {
            it.showDialog {
                // When the fragment is detached, packageName() returns null, and the string
                // template then prints "null" as the version.
                content("内测群QQ号：123456789;\n已为您复制到剪切板;\n请前往QQ中搜索\n您的用户编号是：${User.id}\n当前版本号：${packageName()}")
                positiveText("知道了")
            }
        }
    }

    /**
     * Returns the app's versionName rather than its package name, or null when mActivity is
     * absent.
     */
    private fun packageName(): String? {
        mActivity?.let {
            val manager = it.packageManager
            val info = manager?.getPackageInfo(mActivity?.packageName, 0)
            return info?.versionName
        }
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both subscribers ignore the event's contents and simply redraw from User.
     */
    @Subscribe
    fun updateHeadAndSign(updateHeadImgAndSign: UpdateHeadImgAndSign) {
        updateUI()
    }

    @Subscribe
    fun updatePersonalInfo(updatePersonalInfo: UpdatePersonalInfo) {
        updateUI()
    }
}
