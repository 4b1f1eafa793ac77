// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview): an ImageView that fits its picture in the centre.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    init {
        scaleType = ScaleType.FIT_CENTER
    }
}
