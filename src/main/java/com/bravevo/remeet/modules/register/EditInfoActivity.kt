/*
 * Edits the nickname and, until it has been changed once (User.changeSex), the sex. Saving posts
 * both with the current age to member/registInfoUpdate, as RegisterActivity does, copies them into
 * User and returns RESULT_OK.
 */
package com.bravevo.remeet.modules.register

import android.os.Bundle
import android.view.View
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.User
import kotlinx.android.synthetic.main.activity_edit_info.*
import org.jetbrains.anko.toast

class EditInfoActivity : BaseActivity() {
    private var male = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_info)
        backBtn.setOnClickListener { finish() }
        nameEt.setText(User.nickName)
        if (User.changeSex) sexLl.visibility = View.GONE
        maleTv.setOnClickListener { select(true) }
        femaleTv.setOnClickListener { select(false) }
        select(User.isMan())
        nextTv.setOnClickListener { save() }
    }

    private fun select(man: Boolean) {
        male = man
        maleTv.setTextColor(resources.getColor(if (man) R.color.theme_blue else R.color.text_gray))
        femaleTv.setTextColor(resources.getColor(if (man) R.color.text_gray else R.color.theme_red))
    }

    private fun save() = asyncUI {
        val name = nameEt.text.toString()
        if (name.isEmpty()) {
            toast("请输入昵称")
            return@asyncUI
        }
        // Male is 0 and female 1, as in RegisterActivity.
        val sex = if (male) User.MAN else User.WOMAN
        RemeetService.register(User.age ?: 0, sex, name).executeOnBg(loading).await().dealFailed(ExceptionHandleType.TOAST)
        if (sex != User.sex) User.changeSex = true
        User.nickName = name
        User.sex = sex
        setResult(RESULT_OK)
        finish()
    }
}
