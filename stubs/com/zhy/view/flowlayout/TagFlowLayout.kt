// Stand-in for zhy flowlayout-lib 1.0 (com.zhy.view.flowlayout): a FlowLayout holding one view per adapter item.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet

class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {
    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            removeAllViews()
            if (value != null) for (i in 0 until value.count) addView(value.viewAt(i))
        }

    private fun <T> TagAdapter<T>.viewAt(position: Int) = getView(this@TagFlowLayout, position, getItem(position))
}
