package com.bravevo.remeet.ui

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 底部导航栏：图标+文字的条目横向排列，点击切换 ViewPager 页面，并随页面切换更新选中状态
 */
class TabView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var viewPager: ViewPager? = null

    init {
        orientation = HORIZONTAL
    }

    fun bindViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = setSelectedIndex(position)
        })
    }

    fun addItems(vararg items: Pair<Int, String>) {
        items.forEach { (icon, text) ->
            val index = childCount
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                addView(ImageView(context).apply { setImageResource(icon) })
                addView(TextView(context).apply { this.text = text; gravity = Gravity.CENTER })
                setOnClickListener { setSelectedIndex(index) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun setSelectedIndex(index: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        viewPager?.currentItem = index
    }
}
