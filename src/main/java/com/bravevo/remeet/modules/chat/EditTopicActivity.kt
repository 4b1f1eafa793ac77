/*
 * Lets the user type a topic of at most MAX_LENGTH characters and hands it back to the caller as
 * an activity result. A text watcher cuts any longer input back to the limit, puts the cursor back
 * inside the text and updates a counter of remaining characters. The confirm button in the title
 * bar rejects blank text. Otherwise it sets RESULT_OK with the topic under IntentKey.TOPIC and
 * finishes.
 */
package com.bravevo.remeet.modules.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import kotlinx.android.synthetic.main.activity_edit_topic.*
import org.jetbrains.anko.toast

class EditTopicActivity : BaseActivity() {

    override var statusBarDarkFont = true

    /**
     * Set from the launch bundle in initData and defaults to false when the key is absent.
     */
    var isMatch = false

    /**
     * Character limit enforced by the watcher and also quoted in the overflow toast.
     */
    val MAX_LENGTH = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_topic)
        initEvent()
    }

    override fun initData(savedBundle: Bundle) {
        isMatch = savedBundle.getBoolean(IntentKey.MATCH, false)
    }

    private fun initEvent() {
        titleTv.setText(if (User.isMan()) R.string.man_hint else R.string.woman_hint)


        inputTopicEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Remaining count, e.g. 12 characters typed gives 30 - 12 = 18; it only goes
                // negative on overflow, and then the branch below shows 0 instead.
                val result = MAX_LENGTH - inputTopicEt.text.length
                if (inputTopicEt.text.length > MAX_LENGTH) {
                    // Cut the input back to MAX_LENGTH and keep the cursor inside the text
                    var selectEditable = Selection.getSelectionEnd(inputTopicEt.text)
                    val newStr = inputTopicEt.text.toString().substring(0, MAX_LENGTH)
                    // setText fires this watcher again, but the length is now exactly MAX_LENGTH,
                    // so that nested pass takes the else branch and the trimming does not repeat.
                    inputTopicEt.setText(newStr)
                    val editable = inputTopicEt.text
                    val newLen = editable.length
                    // A cursor past the cut, e.g. at 35 after a paste at the end, is clamped to
                    // the new end, and the toast appears only in this case; a cursor at or before
                    // 30 keeps its position with no toast.
                    if (selectEditable > newLen) {
                        selectEditable = editable.length
                        toast("最多只能输入 $MAX_LENGTH 个字哦")
                    }
                    Selection.setSelection(editable, selectEditable)
                    lengthTv.text = "0"
                } else {
                    lengthTv.text = result.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        backBtn.setOnClickListener {
            finish()
        }

        titleRightTv.setTextColor(resources.getColor(R.color.theme_blue))
        titleRightTv.text = "确定"
        titleRightTv.visibility = View.VISIBLE

        titleRightTv.setOnClickListener {
            val topic = inputTopicEt.text.toString()
            // Empty or whitespace-only text stops here with a toast, so the caller never gets a
            // blank topic; other text is returned untrimmed.
            if (topic.isBlank()) {
                toast("请输入话题")
                return@setOnClickListener
            }

            setResult(Activity.RESULT_OK, Intent().apply { putExtra(IntentKey.TOPIC, topic) })
            finish()

        }
    }

}
