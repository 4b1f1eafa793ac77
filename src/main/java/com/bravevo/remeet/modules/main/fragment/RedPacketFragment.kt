/*
 * Shows the user's red packet wallet (balance, withdraw action, invite-code binding and the first
 * task), or only an empty text while the server's maintenance flag is set. getUserRedPacketInfo
 * loads the info, fills the views through insertInfo, then enables and runs checkRedPacket. That
 * check claims any pending red packet through receiveRedPacket and shows a RedPacketDialog. After
 * the receive call, refreshPacketInfo reloads the info, which checks again. Once enabled, every
 * onResume repeats the check.
 */
package com.bravevo.remeet.modules.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.common.RedPacketInfo
import com.bravevo.remeet.modules.login.PhoneActivity
import com.bravevo.remeet.modules.redpacket.BindInviteCodeActivity
import com.bravevo.remeet.modules.redpacket.GuideRedPacketActivity
import com.bravevo.remeet.modules.redpacket.RedPacketDialog
import com.bravevo.remeet.modules.redpacket.ShareActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.asyncUiWithTryCatch
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User

import org.jetbrains.anko.startActivity

class RedPacketFragment : BaseFragment() {

    /**
     * Stays false until a load returns with the maintenance flag off, so onResume sends no red
     * packet query before then.
     */
    private var shouldCheckRedPacket = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_red_packet,container,false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (shouldCheckRedPacket) {
            checkRedPacket()
        }
    }

    /**
     * Within this class it is only reached from refreshPacketInfo, so the first load must come
     * from a caller of this public method.
     */
    fun getUserRedPacketInfo() = asyncUiWithTryCatch {
        RemeetService.getUserRedPacketInfo().run {
            var res = this.executeOnBg().await().dealFailed()
            if (res.data.maintenanceFlag) {
                // Maintenance mode hides the task, wallet and invite-code areas and leaves only
                // the empty text visible.
                view!!.findViewById<LinearLayout>(R.id.taskLayout).visibility = View.GONE
                view!!.findViewById<FrameLayout>(R.id.walletLayout).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.bindInviteCodeTv).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.emptyTv).visibility = View.VISIBLE
            } else {
                // These views are made visible first; insertInfo then hides the invite-code text
                // or the task area where its data calls for it.
                view!!.findViewById<LinearLayout>(R.id.taskLayout).visibility = View.VISIBLE
                view!!.findViewById<FrameLayout>(R.id.walletLayout).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.bindInviteCodeTv).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.emptyTv).visibility = View.GONE
                insertInfo(res.data)
                shouldCheckRedPacket = true
                // The check, receive and refresh calls form a loop that ends only when
                // queryRedPacket returns no redPacketMemberId.
                checkRedPacket()
            }
        }
    }

    private fun checkRedPacket() = asyncUiWithTryCatch {
        RemeetService.queryRedPacket().run {
            var res = this.executeOnBg().await().dealFailed()
            // Both a success result and a non-null id are required, so the empty-string fallback
            // below is never used.
            if (res.isSuccess && res.data.redPacketMemberId != null) {
                receiveRedPacket(res.data.redPacketMemberId ?: "")
                // The dialog is shown at once, without waiting for the claim, because
                // receiveRedPacket runs in its own async block.
                RedPacketDialog(activity,
                        res.data.redPacketBalance,
                        res.data.redPacketContent).show()
            }

        }
    }

    private fun receiveRedPacket(redPocketMemberId : String) = asyncUI {
        RemeetService.receiveRedPacket(redPocketMemberId).run {
            this.executeOnBg().await().dealFailed()
            refreshPacketInfo()
        }
    }

    private fun refreshPacketInfo() {
        getUserRedPacketInfo()
    }

    private fun insertInfo(redPocketInfo: RedPacketInfo) {
        view!!.findViewById<TextView>(R.id.balanceTv).text = redPocketInfo.balance
        view!!.findViewById<TextView>(R.id.drawCashTv).text = redPocketInfo.withdrawCash
        // Shown only when hour48Flag is set; this overrides the VISIBLE state set just before
        // insertInfo is called.
        view!!.findViewById<TextView>(R.id.bindInviteCodeTv).visibility = if(redPocketInfo.hour48Flag) View.VISIBLE else View.GONE

        // Listeners are reassigned on every load, replacing the earlier ones.
        view!!.findViewById<TextView>(R.id.drawCashTv).setOnClickListener { drawCash() }
        view!!.findViewById<TextView>(R.id.bindInviteCodeTv).setOnClickListener { bindInviteCode() }
        if (redPocketInfo.redPacketList.isEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.taskLayout).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.taskLayout).visibility = View.VISIBLE
            // Only the first task in the list is displayed; any further entries are ignored.
            redPocketInfo.redPacketList[0].apply {
                view!!.findViewById<TextView>(R.id.taskTitleTv).text = this.redPacketTitle
                view!!.findViewById<TextView>(R.id.taskContentTv).text = this.redPacketContent
                view!!.findViewById<TextView>(R.id.taskActionTv).text = this.redPacketButton
                view!!.findViewById<TextView>(R.id.taskActionTv).setOnClickListener { invite() }
            }
        }
    }

    private fun invite() {
        context.startActivity<ShareActivity>()
    }

    private fun drawCash() {
        // With no stored mobile the user goes to PhoneActivity with TARGET 0; bindInviteCode does
        // the same with TARGET 1.
        if (User.mobile.isEmpty()) {
            context.startActivity<PhoneActivity>(IntentKey.TARGET to 0)
        } else {
            context.startActivity<GuideRedPacketActivity>()
        }
    }

    private fun bindInviteCode() {
        if (User.mobile.isEmpty()) {
            context.startActivity<PhoneActivity>(IntentKey.TARGET to 1)
        } else {
            context.startActivity<BindInviteCodeActivity>()
        }
    }

}
