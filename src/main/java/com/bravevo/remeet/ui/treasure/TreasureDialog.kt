/*
 * Shows what was won when opening a treasure box for a named user. It displays a rounded panel
 * tinted with the box colour, the box name with its piece count, a star rating and the box image.
 * Every Treasure field is optional, and a missing one leaves the layout's default in place. The
 * button only dismisses the dialog.
 */
package com.bravevo.remeet.ui.treasure

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.common.Treasure
import com.bravevo.remeet.extension.dp
import com.bravevo.remeet.extension.loadUrl

class TreasureDialog(context: Context, val treasure: Treasure?, val userName: String): Dialog(context, R.style.TranslucentDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_treasure)

        findViewById<TextView>(R.id.treasureTitleTv).text = "你帮『${userName}』开到了"

        treasure?.apply {
            treasureBoxColor?.let {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so a malformed treasureBoxColor makes onCreate fail.
                findViewById<LinearLayout>(R.id.treasureBgLayout).background = getBackgroundDrawable(
                    Color.parseColor(it), 10.dp.toFloat())
            }
            // Both values are needed. A name Gold with a count of 3 shows as Gold (3).
            if (treasureBoxName != null && treasureBoxPieceCount != null) {
                findViewById<TextView>(R.id.treasureTv).text = treasureBoxName + " (" + treasureBoxPieceCount + ")"
            }
            treasureBoxStar?.let {
                findViewById<RatingBar>(R.id.ratingBar).numStars = it
            }
            treasureBoxImageUrl?.let {
                findViewById<ImageView>(R.id.treasureIv).loadUrl(it)
            }
        }

        findViewById<TextView>(R.id.btnTv).setOnClickListener { dismiss() }
    }

    fun getBackgroundDrawable(solidColor: Int, radius: Float): GradientDrawable {
        return GradientDrawable().apply {
            setColor(solidColor)
            cornerRadius = radius
        }
    }

    override fun show() {
        super.show()
        // This runs after super.show, when the window's decor view exists. It clears the decor
        // view's padding so the layout reaches the window's edges.
        this.window!!.decorView.setPadding(0,0,0,0)
     }

}
