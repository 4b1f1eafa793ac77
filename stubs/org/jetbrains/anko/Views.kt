// Stand-in for anko-commons (org.jetbrains.anko) 0.10: view lookup and dimensions.
package org.jetbrains.anko

import android.content.Context
import android.view.View

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

fun Context.sp(value: Int): Int = (value * resources.displayMetrics.scaledDensity).toInt()
