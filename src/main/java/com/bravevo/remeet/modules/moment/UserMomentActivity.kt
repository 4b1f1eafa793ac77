/*
 * Shows a moment's text taken from the "moment" query parameter of the launching Uri. It rereads
 * the parameter in onNewIntent, so a reused instance shows the newest link.
 */
package com.bravevo.remeet.modules.moment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.util.XLog
import kotlinx.android.synthetic.main.activity_user_moment.*

class UserMomentActivity : BaseActivity() {
    val TAG = "UserMomentActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_moment)
        initData()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
        }
        initData()
    }

    private fun initData() {
        // The activity must be started with a data Uri, because the cast throws otherwise.
        val url = intent?.data as Uri
        XLog.i(TAG, "url=${url.path}")
        XLog.i(TAG, url.getQueryParameter("moment"))
        contentTv.text = url.getQueryParameter("moment")
    }
}
