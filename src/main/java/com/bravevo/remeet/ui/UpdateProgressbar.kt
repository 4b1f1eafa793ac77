/*
 * Draws a rounded percentage bar. A full-width background pill is painted first, then a foreground
 * pill whose width follows progress, with the percentage text placed inside the filled part.
 * Setting progress triggers a redraw. The colours are copied into the paints only once, in the
 * constructor.
 */
package com.bravevo.remeet.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.bravevo.remeet.extension.dp
import com.bravevo.remeet.extension.sp
import com.bravevo.remeet.extension.heightOffset

/**
 * 更新进度条
 */
class UpdateProgressbar : View {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        bgPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = bgColor
        }
        pgPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = progressColor
        }
        textPaint.apply {
            isAntiAlias = true
            color = progressTextColor
            textSize = progressTextSize.toFloat()

        }


    }

    var progress: Float = 0F
        set(value) {
            // Values outside 0 to 100 are ignored and the old value is kept. For example, setting
            // 120 leaves the bar unchanged and skips the redraw.
            if (value in 0f..100f) {
                field = value
                invalidate()
            }
        }
    /**
     * Computed in onDraw and then read by drawText, so the text is always placed against the width
     * of the current frame.
     */
    private var progressWidth = 0F

    /**
     * Changing these colour or size fields after construction has no effect, because the paints
     * already hold copies of the values.
     */
    var bgColor = Color.parseColor("#f5f6f7")
    var progressColor = Color.parseColor("#9dd5aa")
    var progressTextColor = Color.WHITE
    var progressTextSize = 20.sp


    private var bgPaint = Paint()
    private var pgPaint = Paint()
    private var textPaint = Paint()


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The bar never draws below 14%. For example, progress 5 is drawn and labelled as 14, so
        // the text reads "14.0%".
        val drawProgress = if (progress > 14) {
            progress
        } else 14F
        canvas?.drawRoundRect(RectF(0F, 0F, measuredWidth.toFloat(), measuredHeight.toFloat()),
                100.dp.toFloat(), 100f.dp.toFloat(), bgPaint)
        // For example, a width of 500px at 40 gives a filled width of 200px.
        progressWidth=drawProgress/100 * measuredWidth
        canvas?.drawRoundRect(RectF(0F, 0F, progressWidth, measuredHeight.toFloat()),
                100.dp.toFloat(), 100f.dp.toFloat(), pgPaint)


        drawText(canvas, drawProgress)

    }

    private fun drawText(canvas: Canvas?, drawProgress: Float) {

        val textToDraw = drawProgress.toString() + "%"
        val marginSide = 18.dp

        val textWidth = textPaint.measureText(textToDraw)
        val heightOffset = textPaint.heightOffset()

        // 进度条宽度放不下文字时不绘制
        if (textWidth > progressWidth) return


        // If the text and both side margins don't fit, the text is centred in the filled part.
        // Otherwise it is right-aligned with one margin. For example, with a filled width of 200,
        // text 60 and margin 36, the x position is 200-36-60=104.
        val xPos = if (textWidth + marginSide * 2 > progressWidth) {
            (progressWidth - textWidth) / 2
        } else progressWidth - marginSide - textWidth

        canvas?.drawText(textToDraw,
                xPos, measuredHeight.toFloat() / 2F + heightOffset, textPaint)

    }

}
