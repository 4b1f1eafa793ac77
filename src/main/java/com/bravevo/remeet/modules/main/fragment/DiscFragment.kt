/*
 * Hosts a settings-style screen whose rows share the app to QQ, copy a QQ group number, stop
 * background matching, or log out after confirmation. The layout is inflated in onCreateView, and
 * its rows are wired in onViewCreated through synthetic view references. Each onResume syncs the
 * switch with User.autoPair. A persisted preference flag is cleared the first time the page
 * becomes visible.
 */
package com.bravevo.remeet.modules.main.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.common.Preference
import com.bravevo.remeet.extension.shareAppToQQ
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.login.LoginActivity
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.NotificationUtil
import com.bravevo.remeet.`object`.User
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_disc.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class DiscFragment : BaseFragment(){
    /**
     * Backed by a Preference delegate under the key "findFirst", so the value survives restarts
     * and starts as true on a fresh install.
     */
    private var isFirstOpen by Preference(Global.application, "findFirst", true)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_disc, container, false)
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        shareLayout.setOnClickListener {
            share()
        }

        qqLayout.setOnClickListener {
            copyQQ()
        }

        logoutLayout.setOnClickListener {
            logout()
        }

        // Stops matching before showing the notice, so the dialog only confirms an action already
        // taken.
        closeMatchRl.setOnClickListener {
            ChatFlow.stopMatch()

            mActivity?.showDialog {
                title("提示")
                content("已经为你关闭后台匹配，请不要重复点击")
                positiveText("知道了")
            }
        }

    }

    /**
     * This is called by the pager, not the lifecycle, so visibility can change without onResume
     * running.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The first time this tab is shown, remember that it has been opened
        if (isVisibleToUser&&isFirstOpen){
            isFirstOpen = false
        }
    }
    override fun onResume() {
        super.onResume()

        // Re-read on every resume so the switch matches User.autoPair.
        view!!.find<Switch>(R.id.switcher).isChecked = User.autoPair
    }

    private fun share(){
        mActivity?.shareAppToQQ()
    }

    private fun showBackgroundMatchDialog(){
    }

    /**
     * Returns the app's versionName, not its package, and gives null if mActivity is gone.
     */
    private fun packageName():String?{
        return mActivity?.packageManager?.getPackageInfo(mActivity?.packageName, 0)?.versionName
    }
    private fun copyQQ(){
        // The copied text matches the number shown in the dialog, so users can paste it straight
        // into a QQ search.
        val clipBoard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text","100000000")
        clipBoard.setPrimaryClip(clip)
        mActivity?.showDialog{
            content("内测群QQ号：100000000;\n" +
                    "已为您复制到剪切板;\n" +
                    "请前往QQ中搜索\n" +
                    "您的用户编号是："+ User.id +
                    "\n当前版本号："+ packageName())
            positiveText("知道了")

        }
    }

    private fun logout(){
        mActivity?.showDialog {
            content("是否退出登录？")
            positiveText("确定")
            negativeText("取消")
            // Local user state, notifications and analytics are cleared before the login screen
            // opens and this activity finishes, with IM.logout called last.
            onPositive { _, _ ->
                User.clear()
                NotificationUtil.clearNotification()
                MobclickAgent.onProfileSignOff()
                MobclickAgent.onKillProcess(context)
                mActivity?.startActivity<LoginActivity>()
                mActivity?.finish()
                IM.logout()
            }
        }
    }
}
