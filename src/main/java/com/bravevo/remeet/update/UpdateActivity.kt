/*
 * Screen shown while an update downloads. The hint text is chosen by whether Wi-Fi is connected,
 * and download progress arrives through UpdateManager's listener and is shown on the progress bar.
 * The back press is swallowed, so the user cannot leave the screen that way.
 */
package com.bravevo.remeet.update

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.ui.UpdateProgressbar
import com.bravevo.remeet.util.RichTextUtil

class UpdateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        val richText = RichTextUtil()
        if (UpdateManager.isWifiConnected()) {
            findViewById<TextView>(R.id.hintTv).text = richText.append("请稍等，下载完成后会弹出安装。当前在WI-FI环境下").append("不会消耗流量", resources.getColor(R.color.theme_blue)).finish()
        } else {
            findViewById<TextView>(R.id.hintTv).text = richText.append("请稍等，下载完成后会弹出安装").finish()
        }
        // The listener may be called off the main thread, so the progress bar update is posted
        // with runOnUiThread.
        UpdateManager.progressListener = {
            runOnUiThread {
                findViewById<UpdateProgressbar>(R.id.progressUpb).progress = keepOneDecimal(it)
            }
        }
        findViewById<TextView>(R.id.linkTv).movementMethod = LinkMovementMethod.getInstance();
    }

    override fun onDestroy() {
        super.onDestroy()
        UpdateManager.progressListener = {}
    }

    /**
     * Left empty, so the back key does not close this screen.
     */
    override fun onBackPressed() {

    }

    /**
     * Truncates the value toward zero to one decimal place. For example, 37.46 becomes 374 and
     * then 37.4, and -2.37 becomes -2.3.
     */
    fun keepOneDecimal(value: Float): Float {
        val t = (value * 10).toInt()
        return t / 10F
    }
}
