/*
 * Ties a clear button to an EditText. The button starts hidden, clears the text when clicked and
 * is shown only while the text is non-empty.
 */
package com.bravevo.remeet.extension

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText

fun EditText.addDeleteButton(button: Button) {
    // The button stays hidden until the first text change, even if the field already holds text.
    button.visibility = View.GONE
    button.setOnClickListener{
        setText("")
    }
    addTextChangedListener(object:TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val keyWord = s?.toString()
            if (keyWord == null || keyWord.isEmpty()) {
                button.visibility = View.GONE
            } else {
                button.visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}
