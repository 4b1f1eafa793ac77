/*
 * Draws a circular progress ring: a full background circle plus an arc that sweeps clockwise from
 * the top by progress degrees, where 360 means complete. startPlay builds a CountDownTimer that
 * adds progressStep to progress every progressSpace milliseconds, and each change to progress
 * redraws the view. pausePlay cancels that timer. resumePlay turns the current angle back into
 * elapsed time and starts a shorter timer that continues from the same angle. When a timer
 * finishes, progress jumps to 360 and progressEnd is called.
 */
package com.bravevo.remeet.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import com.bravevo.remeet.R
import com.bravevo.remeet.util.XLog

/**
 * 环形进度条
 */
class ProgressView : View {

    val TAG = "ProgressView"

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context?) : this(context, null, 0)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    // 进度，总长度360度
    var progress = 0f
        set(value) {
            field = value
            // Every assignment, including each timer tick, schedules a redraw.
            invalidate()
        }

    /**
     * Canvas angles run clockwise from three o'clock, so 270 starts the arc at twelve o'clock.
     */
    private var startAngel = 270f
    lateinit var timer: CountDownTimer
    private var progressSpace = 64L // 进度刷新间隔
    private var progressStep = 0f // 每次刷新的进度大小

    private lateinit var arcRecF: RectF

    private var lastTime = 0L

    private var playFlag = false

    var totalTime: Long = 30000

    var progressEnd: () -> Unit = {}

    private var circleColor = context!!.resources.getColor(R.color.light_blue)
    private var progressColor = context.resources.getColor(R.color.theme_blue)
    private var lineWidth = 8

    fun setCircleColor(color: String) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; fresh
        // paints are built so the new colour shows on the next draw.
        circleColor = Color.parseColor(color)
        reInitPaint()
        invalidate()
    }

    fun setProgressColor(color: String) {
        progressColor = Color.parseColor(color)
        reInitPaint()
        invalidate()
    }

    fun setStrokeWidth(width: Int) {
        lineWidth = width
        reInitPaint()
        invalidate()
    }

    fun stopPlay() {
        playFlag = false
        // timer is lateinit, so a startPlay overload must have run before this or pausePlay.
        timer.cancel()
    }

    fun startPlay() {
        playFlag = true
        progress = 0f
        startPlay(totalTime)
    }

    fun startPlay(totalTime: Long, havePlayedTime: Long = 0L) {
        this.totalTime = totalTime
        // Degrees per tick: for 30000 ms and 64 ms ticks, 360 / 30000 * 64 = 0.768.
        progressStep = 360f / totalTime * progressSpace
        XLog.i(TAG, "progressStep=" + progressStep)
        // progress is not reset here, so a resumed timer continues from the current angle over
        // only the remaining time.
        timer = object : CountDownTimer(totalTime - havePlayedTime, progressSpace) {
            override fun onFinish() {
                progress = 360f
                // 播放结束
                progressEnd()
            }

            override fun onTick(millisUntilFinished: Long) {
                progress += progressStep
            }
        }
        timer.start()
    }

    fun pausePlay() {
        timer.cancel()
        // Turns the angle back into elapsed ms: 90 degrees is 90 / 0.768 * 64 = 7500 ms on a 30 s
        // run.
        lastTime = (progress / progressStep * progressSpace).toLong()
    }

    fun resumePlay(totalTime: Long = this.totalTime) {
        val havePlayedTime = progress / progressStep * progressSpace
        XLog.i(
            TAG,
            "totalTime=" + totalTime + " havePlayedTime=" + havePlayedTime + " progress=" + progress
        )
        startPlay(totalTime, havePlayedTime.toLong())
    }

    fun reStartPrepare() {
        progress = 0f
    }

    var circlePaint: Paint

    var arcPaint: Paint


    init {
        circlePaint = Paint().apply {
            strokeWidth = lineWidth.toFloat()
            color = circleColor
            isAntiAlias = true
            style = Paint.Style.STROKE
        }

        arcPaint = Paint().apply {
            strokeWidth = lineWidth.toFloat()
            color = progressColor
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

    }


    private fun reInitPaint() {
        circlePaint = Paint().apply {
            strokeWidth = lineWidth.toFloat()
            color = circleColor
            isAntiAlias = true
            style = Paint.Style.STROKE
        }

        arcPaint = Paint().apply {
            strokeWidth = lineWidth.toFloat()
            color = progressColor
            style = Paint.Style.STROKE
            isAntiAlias = true
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Insets the arc by the stroke width so the stroke is not clipped at the edges; arcRecF is
        // lateinit and set only here, so a measure pass must come before onDraw.
        arcRecF = RectF(
            lineWidth + 2f,
            lineWidth + 2f,
            measuredWidth.toFloat() - lineWidth,
            measuredHeight.toFloat() - lineWidth
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Centre and radius both come from measuredHeight, so the circle lines up with the arc
        // only when the view is square.
        canvas.drawCircle(
            (measuredHeight / 2.0).toFloat(),
            (measuredHeight / 2.0).toFloat(),
            (measuredHeight / 2.0).toFloat() - lineWidth - 1,
            circlePaint
        )

        canvas.drawArc(
            arcRecF,
            startAngel, progress, false,
            arcPaint
        )
    }

}
