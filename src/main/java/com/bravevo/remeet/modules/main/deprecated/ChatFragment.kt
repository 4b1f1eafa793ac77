/*
 * Shows the user's three quick questions and, once they are answered, the answers, and lets
 * matching start only after the answers exist. onViewCreated sets a title based on User.isMan(),
 * makes both containers open QuickQuestionActivity, wires the start button and calls refresh.
 * onResume calls refresh again, so coming back from QuickQuestionActivity shows the new data.
 */
package com.bravevo.remeet.modules.main.deprecated

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.extension.getQuestions
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.register.QuickQuestionActivity
import com.bravevo.remeet.`object`.User
import org.jetbrains.anko.startActivity

class ChatFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init title
        this.view.findViewById<TextView>(R.id.titleTv).text = if (User.isMan()) "想和妹子聊些什么？" else "想和TA聊些什么？"

        // set click action
        this.view.findViewById<LinearLayout>(R.id.questionContainer).setOnClickListener { context.startActivity<QuickQuestionActivity>() }
        this.view.findViewById<LinearLayout>(R.id.answerContainer).setOnClickListener { context.startActivity<QuickQuestionActivity>() }

        // refresh ui
        this.refresh()

        // start match
        this.view.findViewById<Button>(R.id.startChatBtn).setOnClickListener {
            // This is the same check refresh uses to choose which container is visible, so the
            // button and the layout always agree.
            if (User.hasQuickAnswers()) {
                ChatFlow.startMatch()
            } else { // need complete quick answers first
                // Without answers no match starts; the dialog's positive action sends the user to
                // fill them in instead.
                activity.showDialog {
                    content("请先完成快问快答才能进入聊天")
                    positiveText("去填写")
                    onPositive { _, _ ->
                        startActivity<QuickQuestionActivity>()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On first display onResume follows onViewCreated, so refresh runs twice then; later runs
        // pick up answers saved elsewhere.
        this.refresh()
    }

    fun refresh() {
        // init quick questions data
        if (User.hasQuickQuestions()) {
            // Only the first three entries are read, so this relies on the list holding at least
            // three items whenever hasQuickQuestions is true.
            val questions = User.getQuestions()
            view.findViewById<TextView>(R.id.question1Tv).text = questions[0].question
            view.findViewById<TextView>(R.id.question2Tv).text = questions[1].question
            view.findViewById<TextView>(R.id.question3Tv).text = questions[2].question
            // Both sets of question views get the same text, so the questions show whichever
            // container is visible.
            view.findViewById<TextView>(R.id.tempQuestion1Tv).text = questions[0].question
            view.findViewById<TextView>(R.id.tempQuestion2Tv).text = questions[1].question
            view.findViewById<TextView>(R.id.tempQuestion3Tv).text = questions[2].question
        }

        // show quick answers container
        if (User.hasQuickAnswers()) {
            // Exactly one container is visible at a time, and hasQuickAnswers alone decides which.
            view.findViewById<LinearLayout>(R.id.questionContainer).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.answerContainer).visibility = View.VISIBLE

            // init quick answers data
            val questions = User.getQuestions()
            // The answers come from the same question objects, matched by position.
            view.findViewById<TextView>(R.id.answer1Tv).text = questions[0].answer
            view.findViewById<TextView>(R.id.answer2Tv).text = questions[1].answer
            view.findViewById<TextView>(R.id.answer3Tv).text = questions[2].answer
        } else { // show quick questions container
            view.findViewById<LinearLayout>(R.id.questionContainer).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.answerContainer).visibility = View.GONE
        }
    }
}
