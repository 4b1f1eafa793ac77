/*
 * Click listener that shows an enlarged view of the match user's headimg, starting from the headIv
 * view. The image is passed even if matchUser is null.
 */
package com.bravevo.remeet.modules.chat

import android.view.View
import android.widget.ImageView
import com.bravevo.remeet.R
import com.bravevo.remeet.extension.lookBigImg

class ChatActivityInitEventClosure12(private val activity: ChatActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<ImageView>(R.id.headIv).lookBigImg(activity, activity.matchUser?.headimg)
    }
}
