/*
 * Shows a text input popup that slides up from the bottom of the screen and then brings up the
 * soft keyboard. The text is sent to targetMemberId through ChatFlow in two ways: the keyboard's
 * send action and a tap on sendTv. Both paths send the current text and then close the popup.
 * targetMemberId has to be assigned before either path runs; otherwise the lateinit property
 * throws UninitializedPropertyAccessException.
 */
package com.bravevo.remeet.ui.window

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.modules.connection.ChatFlow

import razerdp.basepopup.BasePopupWindow

class InputWindow(context: Context) : BasePopupWindow(context) {

    private lateinit var dismissView: ImageView
    private lateinit var root: RelativeLayout
    /**
     * Must be set before the user sends anything; both send paths read it.
     */
    lateinit var targetMemberId: String

    override fun onCreatePopupView(): View {
        val v = View.inflate(context, R.layout.window_input, null)
        dismissView = v.findViewById(R.id.exitPageIv)
        val inputEt = v.findViewById<EditText>(R.id.inputEt)
        inputEt.requestFocus()
        inputEt.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Any other editor action returns false, so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    ChatFlow.sendChattingMessageTo(targetMemberId, inputEt.text.toString())
                    dismiss()
                    return true
                }
                return false
            }
        })

        val sendTv = v.findViewById<TextView>(R.id.sendTv)
        sendTv.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                ChatFlow.sendChattingMessageTo(targetMemberId, inputEt.text.toString())
                dismiss()
            }
        })


        root = v.findViewById(R.id.rootRl)
        delayShowKeyboard()
        return v
    }

    override fun getClickToDismissView(): View {
        return dismissView
    }

    /**
     * Moves the root view from a full screen height below its place up to its place in 100 ms. For
     * example, on a display 1920 pixels tall, it starts 1920 pixels lower.
     */
    override fun initShowAnimation(): Animation {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val animation = TranslateAnimation(0F, 0F, size.y.toFloat(), 0F)
        animation.duration = 100
        return animation
    }

    override fun initAnimaView(): View {
        return root
    }


    /**
     * The keyboard is toggled 300 ms later rather than at once. By then the inflated view that
     * requested focus is showing. Toggling switches the keyboard's current state, so it opens only
     * if it is hidden.
     */
    private fun delayShowKeyboard() {
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }, 300)
    }
}
