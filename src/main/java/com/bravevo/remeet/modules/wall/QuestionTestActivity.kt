/*
 * A two-choice quiz screen. It fetches exam subjects over the network, turns each subject's first
 * two options into TestQuestion entries, and walks the user through them one page at a time.
 * Tapping either answer colours the chosen side, slides both answer labels toward anchor views,
 * grows two bars to the stored percentages and appends the chosen option value. next() then blocks
 * taps and, after one second, either advances to the next page and rebinds the listeners, or on
 * the last page submits the collected answers (QuestionTestActivityNextClosure3). pageIndex is
 * 1-based, and list is always indexed as pageIndex - 1.
 */
package com.bravevo.remeet.modules.wall

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.ExamSubjectList
import com.bravevo.remeet.common.NullObject
import com.bravevo.remeet.common.TestQuestionAnswer
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.remeetService
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.ui.cards.DisplayUtil
import com.bravevo.remeet.util.XLog

import org.jetbrains.anko.toast

class QuestionTestActivity : BaseActivity() {

    var TAG = "QuestionTestActivity"

    /**
     * Page number of the question on screen, starting at 1; shown as "pageIndex/list.size" in the
     * counter.
     */
    var pageIndex = 1
    var list = ArrayList<TestQuestion>()
    /**
     * The optionValue of each chosen answer, concatenated in answer order with one entry per page;
     * submitted one second after the last page is answered.
     */
    internal var answerValue = StringBuilder()
    internal var examKey = ""
    /**
     * Starts at 270dp in pixels; heightAnimStart overwrites it with the bar space it measures, and
     * the percentage labels divide by it.
     */
    var height = DisplayUtil.dip2px(Global.application, 270f)

    /**
     * The views are set up here before any data exists, so with pageIndex 1 and an empty list the
     * counter reads "1/0" until initData runs initView again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_test)
        initView()
        initEvent()
    }

    override fun initData(savedBundle: Bundle)  {
        super.initData(savedBundle)
        // The coroutine awaits the request, unwraps the body, converts the subjects and fills the
        // first page.
        asyncUI {
            val response = remeetService { queryTestQuestion(NullObject()) }.await()
            // Fixed to LOG, so only the LOG branch below can run on a failed response.
            val handleType = ExceptionHandleType.LOG
            // On an unsuccessful response the error body is logged or toasted and the request fails
            val body: Any? = if (response.isSuccessful) {
                response.body()
            } else {
                when (handleType) {
                    ExceptionHandleType.LOG -> {
                        val error = response.errorBody().string()
                        XLog.i(error)
                        throw Exception(error)
                    }
                    ExceptionHandleType.TOAST -> {
                        val error = response.errorBody().string()
                        response.context.toast(error)
                        throw Exception(error)
                    }
                    // Instead of throwing, THROUGH continues with an empty RemeetResponse created
                    // by reflection.
                    ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
                    else -> throw Exception(response.errorBody().string())
                }
            }
            // dealFailed handles a failed RemeetResponse using the same handleType, and data is
            // then cast to ExamSubjectList.
            val res = (body as RemeetResponse<*>).dealFailed(handleType)
            XLog.i(TAG, (res.data as ExamSubjectList<com.bravevo.remeet.common.TestQuestion<TestQuestionAnswer>>).toString())
            examKey = (res.data as ExamSubjectList<com.bravevo.remeet.common.TestQuestion<TestQuestionAnswer>>).examKey
            // Any exception here, such as a subject with fewer than two options, is only printed.
            // The questions added so far stay in list and no page is redrawn.
            try {
                (res.data as ExamSubjectList<com.bravevo.remeet.common.TestQuestion<TestQuestionAnswer>>).examSubjectList.forEach {
                    // The first option is treated as the positive answer and the second as the
                    // negative one; any further options are ignored.
                    var positiveOption = it.subjectOptionList.get(0)
                    var negativeOption = it.subjectOptionList.get(1)
                    var question = it.subjectContent
                    var positiveAnswer = positiveOption.optionContent
                    var negativeAnswer = negativeOption.optionContent
                    // The percentage is used as a fraction of the bar space: 0.4 grows the bar to
                    // 40% of height and labels it "40%".
                    var positivePercent = positiveOption.optionPercentageDistribution.toFloat()
                    var negativePercent = negativeOption.optionPercentageDistribution.toFloat()
                    var positiveOptionValue = positiveOption.optionValue
                    var negativeOptionValue = negativeOption.optionValue
                    var testQuestion = TestQuestion(question, positiveAnswer, negativeAnswer, positivePercent, negativePercent, positiveOptionValue, negativeOptionValue)
                    list.add(testQuestion)
                }
                // Repeating the setup makes the counter show the real list size now that list is
                // filled.
                initView()
                initEvent()
                XLog.i(TAG, "pageIndex=${pageIndex} list.size=${list.size}")
                // With an empty list, the question and answer texts keep whatever the layout set.
                if(list.size > 0) {
                    var testQuestion = list.get(0)
                    findViewById<TextView>(R.id.questionTv).text = testQuestion.question
                    findViewById<TextView>(R.id.positiveResultTv).text = testQuestion.positiveAnswer
                    findViewById<TextView>(R.id.negativeResultTv).text = testQuestion.negativeAnswer
                }
            }
            catch(e : Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Resets a page: the answer labels are shown, both result bars are hidden and the counter is
     * refreshed.
     */
    private fun initView() {
        findViewById<TextView>(R.id.positiveResultTv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.negativeResultTv).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.positiveResultLl).visibility = View.GONE
        findViewById<LinearLayout>(R.id.negativeResultLl).visibility = View.GONE
        findViewById<TextView>(R.id.pageIndexTv).text = "恋爱人格测试题 ${pageIndex}/${list.size}"
    }

    private fun initEvent() {
        // Both answer handlers run the same sequence and differ only in which side is highlighted
        // and which option value is recorded.
        findViewById<RelativeLayout>(R.id.positiveResultRl).setOnClickListener { v ->
            if (list.isEmpty()) return@setOnClickListener
            findViewById<LinearLayout>(R.id.positiveResultLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.negativeResultLl).visibility = View.VISIBLE
            positiveResultSelect()
            animStart()
            heightAnimStart()
            // pageIndex - 1 turns the 1-based page into a list index.
            answerValue.append(list.get(pageIndex - 1).positiveOptionValue)
            next()
        }
        findViewById<RelativeLayout>(R.id.negativeResultRl).setOnClickListener { v ->
            if (list.isEmpty()) return@setOnClickListener
            findViewById<LinearLayout>(R.id.positiveResultLl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.negativeResultLl).visibility = View.VISIBLE
            negativeResultSelect()
            animStart()
            heightAnimStart()
            answerValue.append(list.get(pageIndex - 1).negativeOptionValue)
            next()
        }
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            finish()
        }

    }

    /**
     * Writes the height into the view's existing layout params and assigns them back so the new
     * size is applied; called on every animation frame.
     */
    private fun initViewHeight(view: View, height: Int) {
        var lp = view.layoutParams
        lp.height = height
        view.layoutParams = lp
        view.invalidate()
    }

    private var selectColor = Color.parseColor("#ff4d3d")
    private var normalColor = Color.parseColor("#096b91")

    /**
     * Marks the positive side as chosen and the negative side as not chosen; negativeResultSelect
     * below does the mirror image.
     */
    private fun positiveResultSelect() {
        findViewById<TextView>(R.id.positiveNumTv).setTextColor(selectColor)
        findViewById<TextView>(R.id.positiveTv).setBackgroundColor(selectColor)
        findViewById<TextView>(R.id.positiveResultTv).setTextColor(selectColor)

        findViewById<TextView>(R.id.negativeNumTv).setTextColor(normalColor)
        findViewById<TextView>(R.id.negativeTv).setBackgroundColor(normalColor)
        findViewById<TextView>(R.id.negativeResultTv).setTextColor(normalColor)

    }

    private fun negativeResultSelect() {
        findViewById<TextView>(R.id.positiveNumTv).setTextColor(normalColor)
        findViewById<TextView>(R.id.positiveTv).setBackgroundColor(normalColor)
        findViewById<TextView>(R.id.positiveResultTv).setTextColor(normalColor)

        findViewById<TextView>(R.id.negativeNumTv).setTextColor(selectColor)
        findViewById<TextView>(R.id.negativeTv).setBackgroundColor(selectColor)
        findViewById<TextView>(R.id.negativeResultTv).setTextColor(selectColor)


    }

    /**
     * Resets only the two answer label colours. The bars and number texts keep their last colours
     * until the next selection repaints them.
     */
    private fun cancelSelect() {
        findViewById<TextView>(R.id.positiveResultTv).setTextColor(Color.parseColor("#ff03a9f4"))
        findViewById<TextView>(R.id.negativeResultTv).setTextColor(Color.parseColor("#ff03a9f4"))
    }

    private fun next() {
        // Ignore further taps until the next question is shown
        findViewById<RelativeLayout>(R.id.positiveResultRl).setOnClickListener { }
        findViewById<RelativeLayout>(R.id.negativeResultRl).setOnClickListener { }
        // On the last page, for example page 5 of 5, pageIndex stays put and the click handlers
        // stay empty, so no further answer is taken; after 1000 ms the answers are submitted and
        // the result screen opens.
        if(pageIndex >= list.size) {
            Handler().postDelayed(QuestionTestActivityNextClosure3(this), 1000)
        }
        else {
            // Otherwise, after 1000 ms the page advances and the view is rebuilt for the new
            // question.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    pageIndex += 1
                    // Plays this page's label translations backwards so both labels return to
                    // where they started.
                    animRecover()
                    cancelSelect()
                    var testQuestion = list.get(pageIndex - 1)
                    findViewById<TextView>(R.id.questionTv).text = testQuestion.question
                    findViewById<TextView>(R.id.positiveResultTv).text = testQuestion.positiveAnswer
                    findViewById<TextView>(R.id.negativeResultTv).text = testQuestion.negativeAnswer
                    // initView hides the bars again, and initEvent puts back the real listeners in
                    // place of the empty ones set above.
                    initView()
                    initEvent()
                }
            }, 1000)
        }

    }

    /**
     * Assigned anew on every animStart. animRecover reads them, so calling it before the first
     * animStart throws UninitializedPropertyAccessException.
     */
    private lateinit var movePositiveAnimX : ObjectAnimator
    private lateinit var movePositiveAnimY : ObjectAnimator
    private lateinit var moveNegativeAnimX : ObjectAnimator
    private lateinit var moveNegativeAnimY : ObjectAnimator

    private fun animStart() {

        // Each label animates from its current translation to the anchor's x minus its own x. For
        // example, a label at x=40 with its anchor at x=200 animates translationX to 160, landing
        // on positiveAnimTv.
        movePositiveAnimX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.positiveResultTv), "translationX", findViewById<TextView>(R.id.positiveResultTv).translationX, findViewById<TextView>(R.id.positiveAnimTv).x - findViewById<TextView>(R.id.positiveResultTv).x)
        movePositiveAnimX.duration = 300
        movePositiveAnimY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.positiveResultTv), "translationY", findViewById<TextView>(R.id.positiveResultTv).translationY, findViewById<TextView>(R.id.positiveAnimTv).y - findViewById<TextView>(R.id.positiveResultTv).y)
        movePositiveAnimY.duration = 300

        moveNegativeAnimX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.negativeResultTv), "translationX", findViewById<TextView>(R.id.negativeResultTv).translationX, findViewById<TextView>(R.id.negativeAnimTv).x - findViewById<TextView>(R.id.negativeResultTv).x)
        moveNegativeAnimX.duration = 300
        moveNegativeAnimY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.negativeResultTv), "translationY", findViewById<TextView>(R.id.negativeResultTv).translationY, findViewById<TextView>(R.id.negativeAnimTv).y - findViewById<TextView>(R.id.negativeResultTv).y)
        moveNegativeAnimY.duration = 300

        movePositiveAnimX.start()
        movePositiveAnimY.start()
        moveNegativeAnimX.start()
        moveNegativeAnimY.start()
    }
    private fun animRecover() {
        movePositiveAnimX.reverse()
        movePositiveAnimY.reverse()
        moveNegativeAnimX.reverse()
        moveNegativeAnimY.reverse()
    }

    /**
     * Bar space is the container height minus the label's height and top padding, taking the
     * smaller of the two sides, minus 50 px. For example, a container of 800 with labels of 100+20
     * and 120+20 gives 680 and 660, so height becomes 610. A percent of 0.3 then makes a bar of
     * 183 px.
     */
    private fun heightAnimStart() {

        var positiveSpace = findViewById<LinearLayout>(R.id.containerLl).height -
            findViewById<TextView>(R.id.positiveResultTv).height -
            findViewById<TextView>(R.id.positiveResultTv).paddingTop
        var negativeSpace = findViewById<LinearLayout>(R.id.containerLl).height -
            findViewById<TextView>(R.id.negativeResultTv).height -
            findViewById<TextView>(R.id.negativeResultTv).paddingTop
        if(positiveSpace > negativeSpace) {
            positiveSpace = negativeSpace
        }
        height = positiveSpace
        height -= 50
        var positiveHeight = height * list.get(pageIndex - 1).positivePercent
        var negativeHeight = height * list.get(pageIndex - 1).negativePercent
        var positiveAnim = ValueAnimator.ofFloat(0f,positiveHeight);
        positiveAnim.duration = 300
        positiveAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                // The text is derived from the current bar height over height, so the shown
                // percentage climbs with the bar and ends at percent × 100.
                findViewById<TextView>(R.id.positiveNumTv).text = "${(value / height * 100).toInt()}%"
                initViewHeight(findViewById<TextView>(R.id.positiveTv),value.toInt())
            }
        })
        var negativeAnim = ValueAnimator.ofFloat(0f,negativeHeight);
        negativeAnim.duration = 300
        negativeAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                findViewById<TextView>(R.id.negativeNumTv).text = "${(value / height * 100).toInt()}%"
                initViewHeight(findViewById<TextView>(R.id.negativeTv),value.toInt())
            }
        })
        // Both bars grow together over 300 ms, the same duration as the label translations.
        positiveAnim.start()
        negativeAnim.start()
    }

}
