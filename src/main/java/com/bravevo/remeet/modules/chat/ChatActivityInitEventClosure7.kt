/*
 * Click listener whose onClick has an empty body, so clicks on its view have no effect.
 */
package com.bravevo.remeet.modules.chat

import android.view.View

object ChatActivityInitEventClosure7: View.OnClickListener {
    override fun onClick(v: View) {}
}
