/*
 * Displays a treasure box as an 80 dp square image above an 80 by 30 dp countdown label, stacked
 * vertically. workWithChannel builds a TreasureManager from a channel's key and name and ties it
 * to this view. onDetachedFromWindow releases it with fired(). refreshUi sets the image and the
 * mm:ss time.
 */
package com.bravevo.remeet.ui.treasure

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.common.Channel
import com.bravevo.remeet.extension.dp
import com.bravevo.remeet.extension.loadUrl

class TreasureBoxView(context: Context, attributeSet: AttributeSet): LinearLayout(context, attributeSet) {

    private var treasureManager: TreasureManager? = null

    private val imageView: ImageView by lazy {
        ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    private val textView: TextView by lazy {
        TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 16F
            setTextColor(resources.getColor(R.color.white))
        }
    }

    init {
        orientation = VERTICAL
        addView(imageView, LayoutParams(80.dp, 80.dp))
        addView(textView, LayoutParams(80.dp, 30.dp))
    }

    fun workWithChannel(channel: Channel) {
        val treasureManager = TreasureManager(channel.channelKey, channel.channelName)
        treasureManager.hiredBy(this)
        this.treasureManager = treasureManager
    }

    /**
     * time is in milliseconds: 125000 gives 125 seconds, shown as 02:05. A null url leaves the
     * current image in place.
     */
    fun refreshUi(url: String? = null, time: Long) {
        url?.let {
            imageView.loadUrl(it)
        }

        val totalSeconds = time / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        // Negative times clamp to zero. For example, -5000 gives -5 seconds, so minutes is 0 and
        // seconds is -5, and the label shows 00:00.
        textView.text = "%02d:%02d".format(minutes.coerceAtLeast(0), seconds.coerceAtLeast(0))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        treasureManager?.fired()
    }

}
