/*
 * Gives the offset from a text's vertical center to its baseline.
 */
package com.bravevo.remeet.extension

import android.graphics.Paint

fun Paint.heightOffset():Float {
    val fontMetrics = getFontMetrics()
    return (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
}
