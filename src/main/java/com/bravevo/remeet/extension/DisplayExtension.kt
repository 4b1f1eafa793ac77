/*
 * Converts dp and sp sizes to pixels using the display density, rounding by adding 0.5 before
 * truncating.
 */
package com.bravevo.remeet.extension

import android.content.Context
import com.bravevo.remeet.`object`.Global

/**
 * Example: 10.3f at density 2.0 gives 20.6 + 0.5 = 21.1, which truncates to 21.
 */
fun Float.dp2px(context: Context = Global.application) = ((this * context.resources.displayMetrics.density) + 0.5).toInt()
fun Int.dp2px(context: Context = Global.application) = this.toFloat().dp2px(context)
fun Float.sp2px(context: Context = Global.application) = ((this * context.resources.displayMetrics.scaledDensity) + 0.5).toInt()
fun Int.sp2px(context: Context = Global.application) = this.toFloat().sp2px(context)
var Int.dp:Int
    get() = this.toFloat().dp
    private set(value){}

var Float.dp:Int
    get() = ((this * Global.application.resources.displayMetrics.density) + 0.5).toInt()
    private set(value){}

var Int.sp:Int
    get() = sp2px()
    private set(value){}

/**
 * Returns the rounded pixel count as a Float, so any fraction is already dropped.
 */
var Float.sp:Float
    get() = sp2px().toFloat()
    private set(value){}
