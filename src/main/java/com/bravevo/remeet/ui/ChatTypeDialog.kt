/*
 * Dialog offering voice or word chat; tapping either row passes the matching ChatType to
 * onSelectTypeListener and then closes the dialog.
 */
package com.bravevo.remeet.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout

import com.bravevo.remeet.R

class ChatTypeDialog(context: Context) : Dialog(context, R.style.DialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chat_type)
        findViewById<LinearLayout>(R.id.voiceChatLayout).setOnClickListener {
            onSelectTypeListener.invoke(ChatType.VOICE)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.wordChatLayout).setOnClickListener {
            onSelectTypeListener.invoke(ChatType.WORD)
            dismiss()
        }
    }

    /**
     * Starts as a no-op, so a choice is dropped unless this is set before the user taps.
     */
    var onSelectTypeListener: (ChatType) -> Unit = {}
}
