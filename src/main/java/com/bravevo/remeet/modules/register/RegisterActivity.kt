/*
 * Collects nickname, gender and age for a new account, prefilled from QQ profile data in the
 * launch bundle, then posts them and moves on. onCreate wires the listeners, applies any QQ data,
 * then calls switch once, which flips the gender flag and restyles both labels. Confirming the
 * dialog runs toNext, which copies the inputs into the shared Register holder; register reads them
 * back from there for the request and for User. The target string decides which screen opens
 * afterwards.
 */
package com.bravevo.remeet.modules.register

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.QqUserInfo
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.modules.wall.QuestionTestActivity
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.xw.repo.BubbleSeekBar
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class RegisterActivity : BaseActivity() {
    override val adjustResize: Boolean
        get() = false

    /**
     * Holds the opposite of the shown selection until switch runs in onCreate; left false, the
     * screen opens with male selected.
     */
    private var male = false
    private var qqUserInfo: QqUserInfo? = null

    private var name = ""
    private var age = 14
    /**
     * Empty when the bundle has no target, which sends a finished registration to MainActivity
     * instead of QuestionTestActivity.
     */
    private var target = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initUi()
        initQqUser()
        switch()
    }

    /**
     * Empty body, so the back key does not leave this screen.
     */
    override fun onBackPressed() {

    }

    override fun initData(savedBundle: Bundle) {
        super.initData(savedBundle)
        qqUserInfo = savedBundle.getParcelable(IntentKey.USER_INFO)
        target = savedBundle.getString(IntentKey.TARGET, "")
    }

    private fun initUi() {
        seekbar.setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {
                // Keeps age in step with the bar so toNext never has to read the widget.
                age = progress
                ageTv.text = "当前选择年龄${age}岁"
            }

            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {

            }

            override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {

            }

        })
        //默认年龄18岁
        seekbar.setProgress(18F)

        //默认姓名填充
        nameEt.setText(name)

        // Taps on the label already selected are ignored, because switch always toggles rather
        // than choosing a side.
        maleTv.setOnClickListener {
            if (!male) {
                switch()
            }
        }

        femaleTv.setOnClickListener {
            if (male) {
                switch()
            }
        }

        nextTv.setOnClickListener {
            showDialog {
                title("提示")
                content("年龄性别一旦注册无法更改，请问是否确认？")
                positiveText("确定")
                negativeText("取消")
                // Only the positive button registers; the dialog closes after toNext even when
                // toNext rejected an empty nickname.
                onPositive { dialog, _ ->
                    toNext()
                    dialog.dismiss()
                }
            }
        }

    }

    /**
     * 设置QQ用户信息到界面控件
     */
    private fun initQqUser() {
        qqUserInfo?.let {
            XLog.i("QqUser: ", it.toString())
            //设置默认性别
            male = it.gender == "女"
            //设置默认昵称
            val nickname = it.nickname
            nameEt.setText(nickname)
            name = nickname
            //设置默认年龄
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            // An unparsable year becomes 0, so the difference equals the whole current year, fails
            // the range check and falls back to 18.
            val birthYear = it.year.toIntOrNull() ?: 0
            var defaultAge = currentYear - birthYear

            // For example, a difference of 30 or 10 is replaced by 18, while 20 is kept.
            if (defaultAge !in 14..24) {
                defaultAge = 18
            }
            seekbar.setProgress(defaultAge.toFloat())
            age = defaultAge
        }
    }

    private fun switch() {
        male = !male
        if (male) {
            maleTv.setTextSize(20F)
            maleTv.setTextColor(resources.getColor(R.color.theme_blue))
            maleTv.paint.isFakeBoldText = true

            femaleTv.setTextSize(18F)
            femaleTv.setTextColor(resources.getColor(R.color.text_gray))
            femaleTv.paint.isFakeBoldText = false
        } else {
            maleTv.setTextSize(18F)
            maleTv.setTextColor(resources.getColor(R.color.text_gray))
            maleTv.paint.isFakeBoldText = false

            femaleTv.setTextSize(20F)
            femaleTv.setTextColor(resources.getColor(R.color.theme_red))
            femaleTv.paint.isFakeBoldText = true
        }
    }


    fun toNext() {
        if (nameEt.text.toString().isEmpty()) {
            toast("请输入昵称")
        } else {
            with(Register) {
                AGE = age
                NAME = nameEt.text.toString()
                // Male is encoded as 0 and female as 1, both in the request and in User.sex.
                SEX = if (male) User.MAN else User.WOMAN
            }
            //注册
            register()
        }
    }

    private fun register() = asyncUI {
        val response = RemeetService.register(Register.AGE, Register.SEX, Register.NAME).executeOnBg(loading).await()

        //请求失败时按处理方式提示、记录或抛出异常
        val handleType = ExceptionHandleType.TOAST
        // handleType is fixed to TOAST, so an unsuccessful response shows its error body as a
        // toast and throws, ending the coroutine before User is touched or any screen opens.
        val result = if (response.isSuccessful) {
            response.body()
        } else {
            when (handleType) {
                ExceptionHandleType.LOG -> {
                    XLog.i(response.errorBody().string())
                    throw Exception(response.errorBody().string())
                }
                ExceptionHandleType.TOAST -> {
                    val error = response.errorBody().string()
                    response.context.toast(error)
                    throw Exception(error)
                }
                ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance()
                else -> throw Exception(response.errorBody().string())
            }
        }
        result.dealFailed(handleType)
        User.nickName = Register.NAME
        User.age = Register.AGE
        User.sex = Register.SEX

        //题墙
        if (target.isEmpty()) {
            // These flags and the FROM_REGISTER extra are set only on the main screen path.
            User.newUser = false
            User.newUserFlag = true
            startActivity<MainActivity>(IntentKey.FROM_REGISTER to true)
        } else {
            startActivity<QuestionTestActivity>()
        }

        // Closes this screen on both paths so it is not left beneath the next one.
        finish()
    }

}
