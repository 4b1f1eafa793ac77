/*
 * Shows three short questions with answer fields, loads the question set from the server and
 * stores it through User, and uploads the answers. onCreate calls initView, which wires the views
 * and fills them from what User already holds. initData fetches on the POOL dispatcher, saves the
 * result and calls updateUI again. Three text watchers write typed answers into the shared
 * dataList, which submitAnswer validates and uploads. On success it saves locally, posts
 * UpdateQuickQuestion and finishes, and finish sets RESULT_OK when User has answers.
 */
package com.bravevo.remeet.modules.register

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.QuestionAnswer
import com.bravevo.remeet.common.QuestionList
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.getQuestions
import com.bravevo.remeet.extension.saveQuickQuestion
import com.bravevo.remeet.modules.event.UpdateQuickQuestion
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.dto.Question
import kotlinx.coroutines.experimental.async
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.json.JSONArray
import org.json.JSONObject

class QuickQuestionActivity : BaseActivity() {
    /**
     * Falls back to an empty string, so initView keeps the layout's own tip text when no extra was
     * passed.
     */
    private var tip: String? = null
    /**
     * Decides whether the bottom finish button is shown and whether a successful upload also opens
     * MainActivity.
     */
    private var fromRegister = false
    /**
     * Replaced on every updateUI call. The watchers set the answer of its elements and
     * submitAnswer reads them back.
     */
    private var dataList: List<Question> = mutableListOf()

    override fun initData(savedBundle: Bundle) {
        super.initData(savedBundle)

        tip = savedBundle.getString(IntentKey.SIGN, "")
        fromRegister = savedBundle.getBoolean(IntentKey.FROM_REGISTER)

        // The request is awaited inside this coroutine, so saving and redrawing happen only after
        // the response arrives.
        asyncUI {
            val response = async(POOL, block = QuickQuestionActivityInitDataDoResumeInlinedRemeetServiceClosure1x1(this@QuickQuestionActivity, false))
                    .await()

            // Unwrap the HTTP response according to the handle type
            val handleType = ExceptionHandleType.LOG
            // With the handle type fixed to LOG, a failed HTTP response logs the error body and
            // throws, so nothing is saved and the fields keep their current content.
            val body = if (response.isSuccessful) {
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
                    ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<QuestionList<QuestionAnswer>>
                    else -> throw Exception(response.errorBody().string())
                }
            }
            // A failed body is handled with a toast. Otherwise the data is cast to QuestionList
            // and its list is stored before updateUI re-reads User.questions.
            val res = body.dealFailed(ExceptionHandleType.TOAST)

            XLog.i(TAG, res.data.toString())
            User.saveQuickQuestion((res.data as QuestionList<QuestionAnswer>).list)
            updateUI()
        }
    }

    private fun initView() {
        if (!tip.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tipTv).text = tip
        }

        findViewById<Button>(R.id.backBtn).setOnClickListener { finish() }

        // The adapter starts with an empty list, so getItemCount stays 0 until its data is set.
        adapter = QuestionAdapter()
        findViewById<RecyclerView>(R.id.questionRv).adapter = adapter
        findViewById<RecyclerView>(R.id.questionRv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // A view cache size of 0 works together with the non-recyclable holders in
        // onBindViewHolder.
        findViewById<RecyclerView>(R.id.questionRv).setItemViewCacheSize(0)

        // Fills the fields from stored data right away, before the fetch started in initData
        // completes.
        updateUI()

        // The finish button only appears in the registration flow. The title-bar action below is
        // the always-visible way to submit.
        if (!fromRegister) {
            findViewById<Button>(R.id.finishBtn).visibility = View.GONE
        }

        findViewById<TextView>(R.id.titleRightTv).text = "完成"
        findViewById<TextView>(R.id.titleRightTv).setOnClickListener { submitAnswer() }
        findViewById<TextView>(R.id.titleRightTv).visibility = View.VISIBLE

        findViewById<Button>(R.id.finishBtn).setOnClickListener { submitAnswer() }

        // Each watcher writes into a fixed index of dataList (0, 1, 2 for the three fields). With
        // an empty list the text is not stored anywhere and only a toast appears.
        findViewById<EditText>(R.id.question1Et).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (dataList.isNotEmpty()) {
                    dataList[0].answer = s.toString()
                } else {
                    toast("请检查网络，重新打开此界面！")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<EditText>(R.id.question2Et).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (dataList.isNotEmpty()) {
                    dataList[1].answer = s.toString()
                } else {
                    toast("请检查网络，重新打开此界面！")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<EditText>(R.id.question3Et).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (dataList.isNotEmpty()) {
                    dataList[2].answer = s.toString()
                } else {
                    toast("请检查网络，重新打开此界面！")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Reloads dataList from User and sets the three fields' hints, and also their text when stored
     * answers exist.
     */
    private fun updateUI() {
        dataList = User.getQuestions()

        if (User.quickQuestion.isEmpty()) {
            // Only the question text of these defaults is used, as hints. dataList is not
            // replaced, so if User.questions is also empty, submitAnswer has nothing to check or
            // send.
            val data = mutableListOf(
                    Question(
                            "你的家乡是？",
                            "请填写你的家乡",
                            ""
                    ),
                    Question(
                            "你超级喜欢的兴趣爱好是？",
                            "我超级喜欢......",
                            ""
                    ),
                    Question(
                            "正在玩的动漫，综艺，或者游戏是？",
                            "我正在玩......",
                            ""
                    )
            )
            findViewById<EditText>(R.id.question1Et).setHint(data[0].question)
            findViewById<EditText>(R.id.question2Et).setHint(data[1].question)
            findViewById<EditText>(R.id.question3Et).setHint(data[2].question)

        } else {
            // This branch indexes 0 to 2, so User.questions must hold at least three entries
            // whenever quickQuestion is non-empty.
            findViewById<EditText>(R.id.question1Et).setHint(dataList[0].question)
            findViewById<EditText>(R.id.question2Et).setHint(dataList[1].question)
            findViewById<EditText>(R.id.question3Et).setHint(dataList[2].question)

            // setText fires the watchers registered in initView, which write the same answer back
            // into dataList.
            findViewById<EditText>(R.id.question1Et).setText(dataList[0].answer)
            findViewById<EditText>(R.id.question2Et).setText(dataList[1].answer)
            findViewById<EditText>(R.id.question3Et).setText(dataList[2].answer)
        }
    }

    private fun submitAnswer() {
        val array = JSONArray()

        // The return leaves submitAnswer at the first empty answer, before any request. For
        // example, answers "a", "", "c" stop at index 1 and nothing is sent. An empty dataList
        // skips the loop and uploads an empty list.
        dataList.forEach {
            if (it.answer.isEmpty()) {
                toast("请填写所有问题的答案！")
                return
            }
            // Each Question's toString must be valid JSON or the JSONObject constructor throws.
            // The array is only logged.
            array.put(JSONObject(it.toString()))
        }

        val content = array.toString()
        XLog.i("QuickQuestionActivity", content)

        asyncUI {
            // Copies id, question and answer into the request type. The same list is saved locally
            // after a successful upload.
            val answer = dataList.map {
                QuestionAnswer(
                        it.id,
                        it.question,
                        it.answer
                )
            } as ArrayList<QuestionAnswer>

            val response = async(POOL, block = QuickQuestionActivitySubmitAnswerDoResumeInlinedRemeetServiceClosure1x1(this@QuickQuestionActivity, true, answer))
                    .await()

            // Unwrap the HTTP response according to the handle type
            val handleType = ExceptionHandleType.TOAST
            // With the handle type TOAST, a failed HTTP response shows its error body and throws,
            // so the success branch never runs.
            val body = if (response.isSuccessful) {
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
                    ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<Any>
                    else -> throw Exception(response.errorBody().string())
                }
            }
            val res = body.dealFailed(handleType)

            // The answers are saved before the event is posted, so a subscriber that reads User
            // finds the new answers.
            if (res.isSuccess) {
                User.saveQuickQuestion(answer)
                if (fromRegister) {
                    startActivity<MainActivity>()
                }
                toast("上传成功")
                EventBus.getDefault().post(UpdateQuickQuestion())
                // Goes through the overridden finish below, which reports RESULT_OK once User has
                // answers.
                finish()
            } else {
                toast("上传出错，请检查网络")
            }
        }
    }

    /**
     * Binds Question items to item_question rows. Each row's edits are written straight into that
     * row's Question.
     */
    class QuestionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var etFocusPos = -1
        private var dataList: List<Question> = mutableListOf()

        /**
         * Setting the list does not notify the RecyclerView, so the caller must refresh it.
         */
        var data: List<Question>
            get() = dataList
            set(value) {
                dataList = value
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Positions beyond the list are left unbound.
            if (position < dataList.size) {
                val data = dataList[position]

                val questionHolder = holder as QuestionHolder
                questionHolder.questionTv.text = data.question
                questionHolder.answerEt.hint = data.answerHint
                // setText runs before the callback is replaced, so the text set here goes to the
                // holder's previous callback, which is a no-op for a new holder.
                questionHolder.answerEt.setText(data.answer)
                questionHolder.textChanged = {
                    data.answer = it
                }
                // A non-recyclable holder is not reused for another position, so its callback
                // stays tied to one Question.
                questionHolder.setIsRecyclable(false)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): QuestionHolder {
            // Inflates without attaching, because the RecyclerView adds the row itself.
            val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_question, parent, false)
            return QuestionHolder(v)
        }

        override fun getItemCount() = dataList.size
    }

    /**
     * Holds one row's views and forwards every finished edit of the answer field to textChanged.
     */
    class QuestionHolder : RecyclerView.ViewHolder {
        /**
         * Starts as a no-op, so edits before the first bind are dropped.
         */
        var textChanged: (String) -> Unit = {}
        var questionTv: TextView
        var answerEt: EditText

        constructor(itemView: View) : super(itemView) {
            questionTv = itemView.findViewById(R.id.questionTv)
            answerEt = itemView.findViewById(R.id.answerEt)

            // watcher is declared below, but Kotlin runs property initializers before a secondary
            // constructor's body, so it is already set here.
            answerEt.addTextChangedListener(watcher)
        }

        private val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                textChanged.invoke(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    /**
     * Assigned in initView, so it must not be read before onCreate has run.
     */
    private lateinit var adapter: QuestionAdapter
    private val TAG = "QuickQuestionActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_quick_question)

        initView()
    }

    override fun finish() {
        // Without answers no result is set, so the caller gets the default canceled result.
        if (User.hasQuickAnswers()) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }
}
