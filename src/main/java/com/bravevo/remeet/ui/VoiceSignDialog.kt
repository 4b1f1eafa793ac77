/*
 * A themed dialog that prompts the user to record a voice signature; its button opens
 * VoiceSignatureActivity using the dialog's own context and then closes the dialog.
 */
package com.bravevo.remeet.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button

import com.bravevo.remeet.R
import com.bravevo.remeet.modules.wall.VoiceSignatureActivity

import org.jetbrains.anko.startActivity

/**
 * 提示语音签名
 */
class VoiceSignDialog (context: Activity) : Dialog(context, R.style.DialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_voice_sign)

        findViewById<Button>(R.id.voiceSignBtn).setOnClickListener {
            context.startActivity<VoiceSignatureActivity>()
            dismiss()
        }
    }

}
