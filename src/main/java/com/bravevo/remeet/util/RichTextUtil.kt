/*
 * Builds one styled text by chained appends, where null text adds nothing and colored parts get a
 * foreground color span.
 */
package com.bravevo.remeet.util

import android.support.annotation.ColorInt
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * 拼接带颜色的文字
 */
class RichTextUtil {
    private val builder = SpannableStringBuilder()

    fun append(text: String?): RichTextUtil {
        builder.append(text ?: "")
        return this
    }

    fun append(text: String?, @ColorInt color: Int): RichTextUtil {
        val start = builder.length
        builder.append(text ?: "")
        // Exclusive on both ends, so text appended later does not take this color.
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    /**
     * Returns the builder itself, so later appends also change the returned text.
     */
    fun finish(): CharSequence = builder
}
