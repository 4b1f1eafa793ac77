/*
 * Profile header view that inflates layout_head_new into itself and looks up its child views once
 * in init. initView then fills those views from a HeadLayoutData. initView can be called again to
 * refresh the header, because it only overwrites text, images and backgrounds.
 */
package com.bravevo.remeet.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.extension.reSizeTextView
import com.bravevo.remeet.`object`.User

class HeadLayoutNew(context: Context?) : RelativeLayout(context) {
    var headIv: ImageView
    var nicknameTv: TextView
    var ageTv: TextView
    var sexIv: ImageView
    var sexContainer: LinearLayout
    init {
        View.inflate(context, R.layout.layout_head_new, this)
        headIv = findViewById(R.id.headIv)
        nicknameTv = findViewById(R.id.nicknameTv)
        ageTv = findViewById(R.id.ageTv)
        sexIv = findViewById(R.id.sexIv)
        sexContainer = findViewById(R.id.sexAgeLayout)
    }
    /**
     * With no argument, the data is built from the current User through toHeadLayoutData, so User
     * must already hold the profile before this default is used.
     */
    fun initView(data: HeadLayoutData = User.toHeadLayoutData()) {
        headIv.loadHeadImg(data.headPath)
        nicknameTv.reSizeTextView(data.nickname)
        // A null age clears the text, because the safe call passes null rather than the string
        // "null".
        ageTv.text = data.age?.toString()
        // Each gender sets a matching pair of badge background and icon: blue with male, red with
        // female.
        if (data.isMan) {
            sexContainer.setBackgroundResource(R.drawable.bg_age_blue)
            sexIv.setImageResource(R.drawable.male)
        } else {
            sexContainer.setBackgroundResource(R.drawable.bg_age_red)
            sexIv.setImageResource(R.drawable.female)
        }
    }
}
