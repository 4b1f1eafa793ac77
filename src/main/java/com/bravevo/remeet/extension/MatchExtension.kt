package com.bravevo.remeet.extension

import android.app.Activity
import com.bravevo.remeet.modules.connection.ChatFlow

//正在匹配时才执行
fun Activity.matching(block: () -> Unit) {
    if (ChatFlow.status == ChatFlow.MATCHING) block()
}
