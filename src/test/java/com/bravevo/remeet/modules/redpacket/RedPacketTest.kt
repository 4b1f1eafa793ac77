/*
 * Tests the red-packet flows: binding an invite code, drawing cash, and the input checks on the
 * phone and invite-code screens. The top-level signIn() creates a new server member and leaves
 * User.mobile empty, so actions that need a phone go through PhoneActivity. bindPhone() walks that
 * screen with a code fetched from the server and returns the intent it starts next, whose target
 * depends on where the flow began. redPacketFragment() mounts a fresh fragment and waits for its
 * task text to load, so each call reflects the server's current state.
 */
package com.bravevo.remeet.modules.redpacket

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.widget.EditText
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.modules.login.PhoneActivity
import com.bravevo.remeet.modules.main.fragment.RedPacketFragment
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import okhttp3.FormBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Signs the app in as a new member with no phone bound in the app; returns the member's id. */
fun signIn(mobile: String): String {
    // The ticket becomes the token that later requests are signed with.
    val (id, ticket) = TestServer.member(mobile)
    User.id = id
    User.TOKEN = ticket
    User.mobile = ""
    return id
}

/**
 * The default reads User.TOKEN at each call, so with no argument this returns the signed-in
 * member's home data; passing another ticket reads that member's instead.
 */
fun home(ticket: String = User.TOKEN) = TestServer.post("member/home", FormBody.Builder().build(), ticket)

@RunWith(RobolectricTestRunner::class)
class RedPacketTest {
    // Clears the three fields signIn sets, so no login carries into the next test.
    @After
    fun signOut() {
        User.id = ""
        User.TOKEN = ""
        User.mobile = ""
    }

    private fun redPacketFragment(): RedPacketFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = RedPacketFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Loading is triggered explicitly, and the wait ends once taskContentTv has text.
        fragment.getUserRedPacketInfo()
        until { fragment.view!!.findViewById<TextView>(R.id.taskContentTv).text.isNotEmpty() }
        return fragment
    }

    /** Binds [mobile] on the PhoneActivity [intent] starts, with the code the server sends; returns the next screen's intent. */
    private fun bindPhone(intent: Intent, mobile: String): Intent {
        val phone = Robolectric.buildActivity(PhoneActivity::class.java, intent).setup().get()
        phone.findViewById<EditText>(R.id.phoneEt).setText(mobile)
        // Requesting a code is what enables nextTv, so the wait below marks the send as done.
        phone.findViewById<TextView>(R.id.countDownBtn).performClick()
        until { phone.findViewById<TextView>(R.id.nextTv).isEnabled }
        // The SMS: the stand-in answers each send with the code it keeps, so the latest send is the one to type.
        val code = TestServer.post("verifycode/send", FormBody.Builder().add("mobile", mobile).build(), User.TOKEN)
        phone.findViewById<EditText>(R.id.codeEt).setText(code.getString("verifyCode"))
        phone.findViewById<TextView>(R.id.nextTv).performClick()
        until { phone.isFinishing }
        // Both the local User and the server must now hold the new number.
        assertEquals(mobile, User.mobile)
        assertEquals(mobile, home().getString("mobile"))
        return shadowOf(phone).nextStartedActivity
    }

    @Test
    fun bindInviteCodeBindsPhoneFirstThenDrawsTheRedPacket() {
        // Only the inviter's ticket is kept, so its sharedCode can be read for the invitee to
        // enter.
        val (_, inviter) = TestServer.member("13940000001")
        signIn("13940000002")
        User.mobile = ""
        var fragment = redPacketFragment()
        fragment.view!!.findViewById<TextView>(R.id.bindInviteCodeTv).performClick()
        val intent = shadowOf(fragment.activity).nextStartedActivity
        // TARGET 1 decides where PhoneActivity goes after binding; here it leads to
        // BindInviteCodeActivity.
        assertEquals(1, intent.getIntExtra(IntentKey.TARGET, -1))
        val next = bindPhone(intent, "13940000003")
        assertEquals(BindInviteCodeActivity::class.java.name, next.component!!.className)

        val bind = Robolectric.buildActivity(BindInviteCodeActivity::class.java, next).setup().get()
        bind.findViewById<EditText>(R.id.codeEt).setText(home(inviter).getString("sharedCode"))
        bind.findViewById<TextView>(R.id.nextTv).performClick()
        until { bind.isFinishing }

        // A fresh fragment reloads from the server, now shows the 1.00 red packet in a
        // RedPacketDialog, and the balance follows.
        fragment = redPacketFragment()
        until { ShadowDialog.getLatestDialog() is RedPacketDialog }
        val dialog = ShadowDialog.getLatestDialog() as RedPacketDialog
        assertEquals("1.00", dialog.findViewById<TextView>(R.id.priceTv).text.toString())
        assertEquals("恭喜获得 1.00 元红包", dialog.findViewById<TextView>(R.id.rangeTv).text.toString())
        until { fragment.view!!.findViewById<TextView>(R.id.balanceTv).text.toString() == "1.00" }
        assertEquals("10.00", fragment.view!!.findViewById<TextView>(R.id.drawCashTv).text.toString())
        assertEquals("邀请好友", fragment.view!!.findViewById<TextView>(R.id.taskTitleTv).text.toString())
    }

    @Test
    fun drawCashBindsATestRangeNumberThenShowsTheGuide() {
        val me = signIn("13940000004")
        // The guide text is built from this QQ number and the member id that signIn returns.
        User.drawCashQq = "800012345"
        val fragment = redPacketFragment()
        fragment.view!!.findViewById<TextView>(R.id.drawCashTv).performClick()
        val next = bindPhone(shadowOf(fragment.activity).nextStartedActivity, "100000000009401")
        assertEquals(GuideRedPacketActivity::class.java.name, next.component!!.className)
        val guide = Robolectric.buildActivity(GuideRedPacketActivity::class.java, next).setup().get()
        assertEquals("提现方法：\n1. 添加客服QQ：800012345\n2. 发送你的Remeet ID：$me\n3. 客服核对后会把红包发给你",
                guide.findViewById<TextView>(R.id.contentTv).text.toString())
    }

    @Test
    fun phoneNumberCodeAndInviteCodeChecks() {
        signIn("13940000005")
        val phone = Robolectric.buildActivity(PhoneActivity::class.java).setup().get()
        // Numbers of 10, 12 and 15 digits are each refused with the same toast.
        for (number in listOf("1394000000", "139400000061", "139400000060000")) {
            phone.findViewById<EditText>(R.id.phoneEt).setText(number)
            phone.findViewById<TextView>(R.id.countDownBtn).performClick()
            until { ShadowToast.getTextOfLatestToast() == "请输入正确的手机号" }
            // Resetting the toasts means the next wait needs a new toast and cannot match the
            // previous one.
            ShadowToast.reset()
        }
        assertFalse(phone.findViewById<TextView>(R.id.nextTv).isEnabled)
        // nextTv stays disabled until a code is sent; enabling it by hand reaches the check for an
        // empty code.
        phone.findViewById<TextView>(R.id.nextTv).isEnabled = true
        phone.findViewById<TextView>(R.id.nextTv).performClick()
        until { ShadowToast.getTextOfLatestToast() == "请输入验证码" }

        val bind = Robolectric.buildActivity(BindInviteCodeActivity::class.java).setup().get()
        // Five characters fail the six-character check; six unknown characters pass it but are
        // refused as not existing, and the screen stays open.
        bind.findViewById<EditText>(R.id.codeEt).setText("12345")
        bind.findViewById<TextView>(R.id.nextTv).performClick()
        until { ShadowToast.getTextOfLatestToast() == "请输入6位邀请码" }
        bind.findViewById<EditText>(R.id.codeEt).setText("ZZZZZZ")
        bind.findViewById<TextView>(R.id.nextTv).performClick()
        until { ShadowToast.getTextOfLatestToast() == "邀请码不存在" }
        assertFalse(bind.isFinishing)
    }
}
