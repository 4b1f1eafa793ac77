/*
 * Shows a back button and a text built from the guide_red_packet string resource, whose two format
 * arguments are filled with User.drawCashQq and User.id in that order.
 */
package com.bravevo.remeet.modules.redpacket

import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.`object`.User
import kotlinx.android.synthetic.main.activity_guide_red_packet.*

/**
 * 引导提现
 */
class GuideRedPacketActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_red_packet)
        backBtn.setOnClickListener { finish() }
        contentTv.text = resources.getString(R.string.guide_red_packet, User.drawCashQq, User.id)
    }
}
