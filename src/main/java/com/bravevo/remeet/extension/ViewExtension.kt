/*
 * Shrinks a TextView's font until the given text fits maxWidth.
 */
package com.bravevo.remeet.extension

import android.util.TypedValue
import android.widget.TextView

//当文字太长的时候，适配，使字体变小
fun TextView.reSizeTextView(text: String?) {
    if (null == text || text.isBlank()) return
    val paint = paint
    val maxTextSize = 30f
    var textWidth = paint.measureText(text)
    if (textWidth > maxWidth) {
        var _textSize = maxTextSize
        // Steps down 1 dip at a time from 30, re-measuring after each change; if nothing fits, the
        // text ends at size 1.
        while (_textSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, _textSize)
            textWidth = paint.measureText(text)
            if (textWidth <= maxWidth) break
            _textSize -= 1
        }
    }
    invalidate()
    setText(text)
}
