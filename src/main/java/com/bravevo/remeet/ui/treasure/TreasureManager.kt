/*
 * Runs a treasure-box countdown shown on a TreasureBoxView. hiredBy stores the view and starts a
 * request that fetches the box state from RemeetService off the UI thread, then resumes on the UI
 * thread. There it shows the time left until the server timestamp and starts a one-second
 * CountDownTimer. When the timer finishes, a dialog lets the user open the box, and its callback
 * runs the same request again. fired cancels the pending request and the timer. hiredBy must run
 * first, because the view is lateinit.
 */
package com.bravevo.remeet.ui.treasure

import android.os.CountDownTimer

import com.bravevo.remeet.common.Treasure
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.network.async.ExceptionHandleType
import kotlinx.coroutines.experimental.Deferred

class TreasureManager (
        val channelKey: String,
        val channelName: String
) {

    private lateinit var treasureBoxView: TreasureBoxView

    private var countDownTimer: CountDownTimer? = null

    /**
     * Holds the latest fetch so that fired can cancel it.
     */
    private var request: Deferred<Unit>? = null

    public fun hiredBy(treasureBoxView: TreasureBoxView) {
        this.treasureBoxView = treasureBoxView
        request = getTreasureBox()
    }

    public fun fired() {
        request?.cancel()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Server target time, which each tick reads to recompute the time left.
     */
    private var targetTime: Long = 0

    private fun getTreasureBox() = asyncUI {
        val response =
                RemeetService.openTreasureBox(channelName, channelKey)
                        .executeOnBg()
                        .await()
                        .dealFailed(exceptionHandleType = ExceptionHandleType.TOAST)
        targetTime = response.data.timeStamp
        // For example, a timestamp 10000 ms ahead of now gives a duration of 10000.
        val duration = targetTime - System.currentTimeMillis()
        // Only this first refresh passes the image URL; the timer's refreshes pass null.
        refreshUi(URL, duration)
        countDown(duration)
        // The treasure dialog appears only when the response carries a non-empty box key.
        if (!response.data.treasureBoxKey.isNullOrEmpty()) {
            showTreasureDialog(response.data)
        }
    }

    private fun openTreasureBox() {
        request = getTreasureBox()
    }

    private fun countDown(time: Long) {
        countDownTimer = object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                refreshUi(time = 0)
                showBoxDialog()
            }
            override fun onTick(millisUntilFinished: Long) {
                // Recomputes from the wall clock instead of using millisUntilFinished.
                refreshUi(time = targetTime - System.currentTimeMillis())
            }
        }.start()
    }

    private fun refreshUi(url: String? = null, time: Long) {
        treasureBoxView.refreshUi(url, time)
    }

    private fun showBoxDialog() {
        OpenTreasureDialog(treasureBoxView.context, SingleConnectSession.user) {
            openTreasureBox()
        }.show()
    }

    private fun showTreasureDialog(treasure: Treasure) {
        TreasureDialog(treasureBoxView.context, treasure, "TEST").show()
    }

    companion object {
        val DEFAULT_TIME = 10000L
        val URL = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1535369339855&di=f4d0e8d4d5b9e9f3eb4f412da81da3e3&imgtype=0&src=http%3A%2F%2Fimg1.cache.netease.com%2Fcatchpic%2F2%2F20%2F205F749D1CB76E98021ACBE451FCC437.jpg"
    }
}
