package com.bravevo.remeet.ui

import android.app.Activity

import com.bravevo.remeet.`object`.User

fun Activity.peggyDialog(build: PeggyDialog.Builder.()->Unit) {
    val builder = PeggyDialog.Builder()
    build(builder)
    PeggyDialog(this,builder.title,builder.content,builder.button,builder.waitButton,builder.listener,builder.titleColor,builder.dialogType,builder.canCancel).show()
}

fun Activity.newUserDialog(build: PeggyDialog.Builder.()->Unit) {
    val builder = PeggyDialog.Builder()
    build(builder)
    builder.content = ""
    builder.man = User.getSex()
    builder.title = if(User.isMan()) "正在为你寻找合适的小姐姐进行 1V1 语音聊天" else "正在为你寻找合适的小哥哥进行 1V1 语音聊天"
    builder.content = "请耐心等待3-5分钟"
    builder.titleColor = "#ff03a9f4"
    builder.button = "知道了"
    builder.dialogType = PeggyDialog.Builder.NEWUSER
    PeggyDialog(this,builder.title,builder.content,builder.button,builder.waitButton,builder.listener,builder.titleColor,builder.dialogType,builder.canCancel,{},User.isMan()).show()
}
