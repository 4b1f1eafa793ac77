// Stand-in for JumpingBeans 1.3 (net.frakbot.jumpingbeans): appends three dots to a TextView that hop in turn until stopJumping().
package net.frakbot.jumpingbeans

import android.animation.ValueAnimator
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.widget.TextView

class JumpingBeans private constructor(private val textView: TextView, private val original: CharSequence) {
    private var animator: ValueAnimator? = null

    private fun start() {
        val text = SpannableStringBuilder(original)
        val spans = List(3) { DotSpan() }
        spans.forEach { span ->
            text.append(".")
            text.setSpan(span, text.length - 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = text
        val height = (textView.textSize / 4).toInt()
        animator = ValueAnimator.ofFloat(0f, 3f).apply {
            duration = 1200
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                val phase = it.animatedValue as Float
                spans.forEachIndexed { i, span -> span.shift = if (phase.toInt() == i) -height else 0 }
                textView.invalidate()
            }
            start()
        }
    }

    /** Stops the dots and gives the TextView its text back without them. */
    fun stopJumping() {
        animator?.cancel()
        animator = null
        textView.text = original
    }

    private class DotSpan : MetricAffectingSpan() {
        var shift = 0

        override fun updateDrawState(tp: TextPaint) {
            tp.baselineShift += shift
        }

        override fun updateMeasureState(tp: TextPaint) {
            tp.baselineShift += shift
        }
    }

    class Builder internal constructor(private val textView: TextView) {
        /**
         * In this stub it does nothing and returns the builder, and build() appends the three dots
         * whether or not it was called; in JumpingBeans this call is what appends the jumping
         * dots.
         */
        fun appendJumpingDots() = this

        /** Starts from the text without dots an earlier, unstopped build left on it. */
        fun build(): JumpingBeans {
            val text = textView.text
            val dots = (text as? Spanned)?.getSpans(0, text.length, DotSpan::class.java)
            val end = dots?.minOfOrNull { (text as Spanned).getSpanStart(it) } ?: text.length
            return JumpingBeans(textView, text.subSequence(0, end)).apply { start() }
        }
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView) = Builder(textView)
    }
}
