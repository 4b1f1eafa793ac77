/*
 * Draws a list of strings as a row or column of size slots, enlarging and highlighting the item in
 * the middle slot, and lets the user drag it slot by slot. Touch events go from the listener set
 * up in init into move(), which splits the drag into whole slots (shiftStep) and leftover pixels
 * (shiftDistance); onDraw renders from those two values. On lift, release() reports the item that
 * will rest in the middle through listener and animates movingPoint, running move() each frame to
 * snap to a slot edge. type, size and list must be set before anything is drawn.
 */
package com.bravevo.remeet.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator

import org.jetbrains.anko.sp

class PickerView : View {
    var mesured = false
    /**
     * Stays true for 400 ms after a lift; meanwhile the touch listener consumes nothing, so the
     * snap animation runs without new drag input.
     */
    internal var releasing = false
    var type : Int? = null
    set(value) {
        field = value
        invalidate()
    }
    var size: Int? = null
    set(value){
        field = value
        invalidate()
    }
    var list : List<String> = ArrayList()
    set(value){
        field = value
        invalidate()
    }
    var listener: (String) -> Unit = {}
    set(value){
        field = value
        // Reports the middle item at once, so list needs more than size/2 entries or the lookup
        // throws.
        size?.let { value(list[it/2]) }
    }
    /**
     * Lazy values are computed on first access and then kept, so later changes to size or the
     * view's dimensions do not change them; a null size throws and a zero size divides by zero.
     */
    private val itemWidth by lazy { width/size!! }
    private val itemHeight by lazy { height/size!! }
    /**
     * Positive shiftStep moves items toward later slots; after move() the magnitude of
     * shiftDistance stays below one slot.
     */
    private var shiftStep = 0
    private var shiftDistance = 0
    init {
        // drawing starts only after the view has had time to be measured
        postDelayed({
            mesured = true
            invalidate()
        },300)
        setOnTouchListener{view,event ->
            if(!releasing){
                when(event.action){
                    MotionEvent.ACTION_DOWN -> touchDownPoint = PointF(event.x,event.y)
                    MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                        release()
                        releasing = true
                        // The reset waits past the 300 ms snap animation, which still reads both
                        // points.
                        postDelayed({
                            releasing = false
                            touchDownPoint = PointF(0f,0f)
                            movingPoint = PointF(0f,0f)
                        },400)
                    }
                    MotionEvent.ACTION_MOVE ->{
                        movingPoint = PointF(event.x,event.y)
                        move()
                    }
                    else -> {}
                }
                true
            } else false
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if(mesured && !list.isEmpty()){
            size?.let {
                if (type == VERTICAL) drawVertical(canvas)
                else if (type == HORIZONTAL) drawHorizontal(canvas)
            }
        }
    }

    private fun drawVertical(canvas: Canvas?){
        val paint = Paint().apply { isAntiAlias = true }
        // Draws size plus two slots, one extra at each end, so items sliding in from outside show
        // during a drag; slot i shows list[i - shiftStep], or nothing when that index is out of
        // range.
        for(i in -1..size!!){
            val str = if((i-shiftStep) in 0 until list.size) list[i-shiftStep] else ""
            if(i == size!!/2) {
                paint.textSize = context.sp(20).toFloat()
                paint.isFakeBoldText = true
                paint.color = DARK_COLOR
            }
            else{
                paint.textSize = context.sp(18).toFloat()
                paint.isFakeBoldText = false
                paint.color = LIGHT_COLOR
            }
            val textWidth = paint.measureText(str)
            // The baseline sits at the bottom of slot i, raised by the font's descent and offset
            // by the partial drag.
            canvas?.drawText(str,(width/2 - textWidth / 2).toFloat(),((i + 1) * itemHeight - paint.fontMetrics.bottom + shiftDistance).toFloat(), paint)
        }
    }
    private fun drawHorizontal(canvas: Canvas?){
        val paint = Paint().apply { isAntiAlias = true }
        for(i in -1..size!!){
            val str = if((i-shiftStep) in 0 until list.size) list[i-shiftStep] else ""
            if(i == size!!/2) {
                paint.textSize = context.sp(20).toFloat()
                paint.isFakeBoldText = true
                paint.color = DARK_COLOR
            }
            else{
                paint.textSize = context.sp(18).toFloat()
                paint.isFakeBoldText = false
                paint.color = LIGHT_COLOR
            }
            val textWidth = paint.measureText(str)
            // Text is centred in slot i; the baseline stays 60 px from the top.
            canvas?.drawText(str,(((i + 0.5) * itemWidth - textWidth / 2)).toFloat() + shiftDistance,60f, paint)
        }
    }

    internal fun move(){
        if(type == HORIZONTAL){
            // Index of the item in the middle slot. At the first item only a negative drag, which
            // raises the index, is followed; at the last item only a positive one.
            val currentPosition = size!!/2 - shiftStep
            val shiftX = movingPoint.x - touchDownPoint.x
            if(currentPosition in 1..list.size-2 || currentPosition == 0 && shiftX < 0 || currentPosition == list.size-1 && shiftX > 0){
                // Truncating division: with itemWidth 100 and shiftX 250, shiftStep grows by 2 and
                // shiftDistance becomes 50, then touchDownPoint moves to 50 px behind the finger
                // so the 200 px already used are not counted again.
                shiftStep += shiftX.toInt()/itemWidth
                shiftDistance = shiftX.toInt() % itemWidth
                if(shiftDistance != shiftX.toInt()) touchDownPoint = PointF(movingPoint.x - shiftDistance,touchDownPoint.y)
            }
        }
        if(type == VERTICAL){
            val currentPosition = size!!/2 - shiftStep
            val shiftY = movingPoint.y - touchDownPoint.y
            if(currentPosition in 1..list.size-2 || currentPosition == 0 && shiftY < 0 || currentPosition == list.size-1 && shiftY > 0){
                shiftStep += shiftY.toInt()/itemHeight
                shiftDistance = shiftY.toInt() % itemHeight
                if(shiftDistance != shiftY.toInt()) touchDownPoint = PointF(touchDownPoint.y,movingPoint.y - shiftDistance)
            }
        }
        invalidate()
    }
    internal fun release(){
        if(type == HORIZONTAL){
            // Rounds the leftover to the nearer slot edge: with itemWidth 100, a shiftDistance of
            // 60 gives 120/100 = 1, a target 100 px past touch-down, while 40 gives 0 and snaps
            // back.
            val newStep = touchDownPoint.x + shiftDistance*2/itemWidth*itemWidth
            val shiftX = movingPoint.x - touchDownPoint.x
            // The same rounding predicts the slot the snap ends on, so the listener gets the item
            // that will rest in the middle, clamped to the list's indices.
            val destinationShiftTime = shiftStep + shiftX.toInt()*2/itemWidth
            val destinationPosition = size!!/2 - destinationShiftTime
            val destinationStr = list[limit(destinationPosition,list.indices)]
            listener(destinationStr)
            // Each animated coordinate goes back through move(), which turns it into shiftStep and
            // shiftDistance just as a finger drag would.
            ValueAnimator.ofFloat(movingPoint.x,newStep).apply { duration = 300;interpolator = DecelerateInterpolator();addUpdateListener { movingPoint.x = it.animatedValue as Float;move() } }.start()
        }
        if(type == VERTICAL){
            val newStep = touchDownPoint.y + shiftDistance*2/itemHeight*itemHeight
            val shiftY = movingPoint.y - touchDownPoint.y
            val destinationShiftTime = shiftStep + shiftY.toInt()*2/itemHeight
            val destinationPosition = size!!/2 - destinationShiftTime
            val destinationStr = list[limit(destinationPosition,list.indices)]
            listener(destinationStr)
            ValueAnimator.ofFloat(movingPoint.y,newStep).apply { duration = 300;interpolator = DecelerateInterpolator();addUpdateListener { movingPoint.y = it.animatedValue as Float;move() } }.start()
        }
    }
    // clamps value into range
    private fun limit(value: Int,range: IntRange) = when (value) {
        in Int.MIN_VALUE until range.first -> range.first
        in range.last until Int.MAX_VALUE -> range.last
        else -> value
    }
    internal var touchDownPoint = PointF(0f,0f)
    internal var movingPoint = PointF(0f,0f)
    companion object{
        // Values for type; any other value leaves the view blank.
        val VERTICAL = 0
        var HORIZONTAL = 1
            private set
        // Colours for text outside and inside the middle slot.
        val LIGHT_COLOR = Color.parseColor("#8a323232")
        val DARK_COLOR = Color.parseColor("#03a9f4")
    }
}
