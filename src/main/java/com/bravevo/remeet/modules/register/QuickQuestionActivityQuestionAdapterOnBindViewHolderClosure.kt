/*
 * Each text change is logged and written to the bound question's answer, replacing any earlier
 * value.
 */
package com.bravevo.remeet.modules.register

import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.dto.Question

internal class QuickQuestionActivityQuestionAdapterOnBindViewHolderClosure(private val data: Question) : (String) -> Unit {
    override fun invoke(s: String) {
        XLog.i("QuickQuestionActivity", "改变后文字为：$s")
        data.answer = s
    }
}
