/*
 * Lets the user edit a personal intro of at most MAX_LENGTH characters, shows how many are left,
 * and saves it to the server. The starting text comes from the launch bundle's SIGN entry, or from
 * User.personalIntro when that entry is absent. A text watcher trims overlong input and keeps the
 * counter current. On confirm, non-blank text is uploaded on a background thread. On success the
 * text is returned as the activity result, an UpdatePersonalInfo event is posted, User is updated
 * and the screen closes.
 */
package com.bravevo.remeet.modules.wall

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.modules.event.UpdatePersonalInfo
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import kotlinx.android.synthetic.main.activity_edit_intro.*
import kotlinx.coroutines.experimental.async
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.toast
import retrofit2.Response

class EditWallIntroduceActivity : BaseActivity() {



    companion object {
        /**
         * Key of the result extra that carries the final intro text.
         */
        val INTRODUCE = "introduce"
        /**
         * Limit measured with String.length, so it counts UTF-16 code units, not visible
         * characters.
         */
        val MAX_LENGTH = 1500
    }

    /**
     * Starting text; it stays null only if neither the bundle nor User supplies one.
     */
    var sign: String? = null

    override fun initData(savedBundle: Bundle) {
        super.initData(savedBundle)
        sign = savedBundle.getString(IntentKey.SIGN)
        if (sign == null) sign = User.personalIntro
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_intro)
        initView()
        initEvent()
    }

    private fun initView() {
        titleRightTv.text = "确定"
        titleRightTv.setTextColor(resources.getColor(R.color.theme_blue))
        titleRightTv.visibility = View.VISIBLE
        if (!(sign.isNullOrEmpty()))
            introduceEt.setText(sign)
        // Remaining count, e.g. a 1200-character starting text shows 300.
        textLengthHint.text = (MAX_LENGTH - findViewById<EditText>(R.id.introduceEt).text.length).toString()
    }

    private fun initEvent(){
        introduceEt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = introduceEt.text.length
                if (length > MAX_LENGTH){
                    // 超出长度时截断，并尽量保持光标位置
                    var selectIndex = Selection.getSelectionEnd(introduceEt.text)
                    val newStr = introduceEt.text.toString().substring(0, MAX_LENGTH)
                    introduceEt.setText(newStr)
                    val editable = introduceEt.text

                    val newLength = editable.length
                    // A cursor past the cut, e.g. 1510, is clamped to 1500 and the toast is shown.
                    // A cursor inside the kept text, e.g. 800, stays put and no toast is shown.
                    if (selectIndex > newLength){
                        selectIndex = editable.length
                        toast("最多只能输入 $MAX_LENGTH 个字哦")
                    }
                    Selection.setSelection(editable, selectIndex)
                    textLengthHint.text = "0"
                } else
                textLengthHint.text = (MAX_LENGTH - length).toString()


            }
        })

        titleRightTv.setOnClickListener {
            val introduce = introduceEt.text.toString()
            val intent = Intent()
            TextUtils.isEmpty(introduce)
            intent.putExtra(INTRODUCE, introduce)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        backBtn.setOnClickListener {
            finish()
        }

        titleRightTv.setOnClickListener{
            val intro = introduceEt.text
            // isNullOrBlank also rejects text made only of whitespace.
            if (intro.isNullOrBlank()) {
                toast("个性签名不能为空~")
            } else {
                asyncUI {
                    // The call runs synchronously on POOL. Any exception becomes a synthetic 499
                    // response, so the code below handles a network failure the same way as an
                    // HTTP error.
                    val response = async(POOL) {
                        val call = RemeetService.uploadPersonalIntro(introduceEt.text.toString())
                        try {
                            call.execute()
                        } catch (e: Exception) {
                            XLog.e(e.toString())
                            Response.error<RemeetResponse<Void>>(499, ResponseBody.create(null, "error"))
                        }
                    }.await()
                    // A non-2xx status, including the synthetic 499 whose body is "error", is
                    // rethrown with the error body text.
                    if (!response.isSuccessful) {
                        throw Exception(response.errorBody()!!.string())
                    }
                    val res = response.body().dealFailed(ExceptionHandleType.TOAST)
                    // The result, event and User fields are set only when the server reports
                    // success, and finish comes last so the result set here is the one delivered.
                    if (res.isSuccess) {
                        val intent = Intent()
                        intent.putExtra(INTRODUCE, introduceEt.text.toString())
                        setResult(Activity.RESULT_OK, intent)

                        EventBus.getDefault().post(UpdatePersonalInfo())
                        User.personalIntro = introduceEt.text.toString()
                        User.updateTag = true
                        finish()
                    }
                }
            }
        }
    }
}
