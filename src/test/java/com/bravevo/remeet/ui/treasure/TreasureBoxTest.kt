/*
 * Tests TreasureBoxView during a connection between two members on TestServer. A channel is
 * generated for the pair, the view is attached to a plain activity and given that channel, and the
 * dialogs it raises are read through ShadowDialog. The first test sets the partner's card as the
 * session user. It follows the result dialog, a countdown that reads 00:00 after 61 seconds of
 * looper time, and the open-box dialog. The second test removes the view before the server answers
 * and checks that no dialog ever appears. signOut clears the session partner and User's
 * credentials after each test.
 */
package com.bravevo.remeet.ui.treasure

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.common.Channel
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.modules.redpacket.signIn
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import com.google.gson.Gson
import okhttp3.FormBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.bravevo.remeet.common.User as Card

@RunWith(RobolectricTestRunner::class)
class TreasureBoxTest {
    @After
    fun signOut() {
        SingleConnectSession.user = null
        User.id = ""
        User.TOKEN = ""
    }

    @Test
    fun treasureBoxCountsDownThenOpensForThePartner() {
        val me = signIn("13940000011")
        val (other, ticket) = TestServer.member("13940000012")
        // The channel is generated with the other member's ticket for my member id. Its key and
        // name are what the view is given.
        val channel = TestServer.post("agora/generateChannelName", FormBody.Builder().add("memberId", me).build(), ticket)
        val card = TestServer.post("member/getInfo", FormBody.Builder().add("memberId", other).build(), User.TOKEN)
        // The partner's profile, fetched with my token, is converted to the common User type and
        // set as the session partner. The open-box dialog shows this partner's nickname.
        SingleConnectSession.user = Gson().fromJson(card.toJSONString(), Card::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TreasureBoxView(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(view)

        view.workWithChannel(Channel(channel.getString("channelKey"), channel.getString("channelName")))
        until { ShadowDialog.getLatestDialog() is TreasureDialog }
        val result = ShadowDialog.getLatestDialog()
        assertEquals("你帮『TEST』开到了", result.findViewById<TextView>(R.id.treasureTitleTv).text.toString())
        val box = result.findViewById<TextView>(R.id.treasureTv).text.toString()
        assert(box == "青铜宝箱 (3)" || box == "黄金宝箱 (5)") { box }
        // The star count follows the kind of box: 1 star when the label starts with 青铜, otherwise
        // 3.
        assertEquals(if (box.startsWith("青铜")) 1 else 3, result.findViewById<RatingBar>(R.id.ratingBar).numStars)
        // Child 1 of the view is the countdown label, which is read after the dialogs change.
        val label = (view.getChildAt(1) as TextView)
        result.findViewById<TextView>(R.id.btnTv).performClick()

        // Advancing 61 seconds of looper time runs the countdown to 00:00 and brings up
        // OpenTreasureDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        val open = ShadowDialog.getLatestDialog()
        assertEquals(OpenTreasureDialog::class.java, open.javaClass)
        assertEquals("00:00", label.text.toString())
        assertEquals("帮『${card.getString("nickname")}』开宝箱", open.findViewById<TextView>(R.id.treasureTitleTv).text.toString())
        open.findViewById<TextView>(R.id.btnTv).performClick()
        // Pressing the open dialog's button leads back to a TreasureDialog.
        until { ShadowDialog.getLatestDialog() is TreasureDialog }
    }

    @Test
    fun aBoxRemovedBeforeTheServerAnswersShowsNothingLater() {
        val me = signIn("13940000013")
        val (_, ticket) = TestServer.member("13940000014")
        val channel = TestServer.post("agora/generateChannelName", FormBody.Builder().add("memberId", me).build(), ticket)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = TreasureBoxView(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(view)

        view.workWithChannel(Channel(channel.getString("channelKey"), channel.getString("channelName")))
        (view.parent as ViewGroup).removeView(view)
        // Fifty 20 ms sleeps, each followed by an idle, give about a second of real time for the
        // network reply to arrive and its posted work to run. The 61 seconds of looper time then
        // cover any countdown.
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } // time for the answer to come
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertNull(ShadowDialog.getLatestDialog())
    }
}
