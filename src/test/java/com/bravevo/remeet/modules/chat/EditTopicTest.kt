/*
 * Tests EditTopicActivity's 30-character limit, its label for the characters left, and how it
 * hands the topic back to the caller.
 */
package com.bravevo.remeet.modules.chat

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.`object`.IntentKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditTopicTest {
    @Test
    fun topicIsCutTo30CharactersAndReturned() {
        val activity = Robolectric.buildActivity(EditTopicActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.inputTopicEt)
        input.setText("周末")
        // The label counts what is left: 2 characters typed leaves 28.
        assertEquals("28", activity.findViewById<TextView>(R.id.lengthTv).text.toString())
        input.setSelection(2)
        // Appending 32 more keeps only 28 of them. The text stops at 30, the label reads 0, and a
        // toast says at most 30 characters.
        input.append("一二三四五六七八九十".repeat(3) + "!!")
        assertEquals("周末" + "一二三四五六七八九十".repeat(3).substring(0, 28), input.text.toString())
        assertEquals("0", activity.findViewById<TextView>(R.id.lengthTv).text.toString())
        assertEquals("最多只能输入 30 个字哦", ShadowToast.getTextOfLatestToast())

        // Saving sets RESULT_OK, puts the 30-character topic under IntentKey.TOPIC and finishes.
        activity.findViewById<TextView>(R.id.titleRightTv).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(input.text.toString(), shadowOf(activity).resultIntent.getStringExtra(IntentKey.TOPIC))
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun blankTopicIsRefused() {
        val activity = Robolectric.buildActivity(EditTopicActivity::class.java).setup().get()
        // A blank topic gets the toast "please enter a topic", and the screen stays open.
        activity.findViewById<EditText>(R.id.inputTopicEt).setText("   ")
        activity.findViewById<TextView>(R.id.titleRightTv).performClick()
        assertEquals("请输入话题", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
