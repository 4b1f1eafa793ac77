/*
 * Covers recording a voice signature and the progress widgets used to play it back. touch sends a
 * synthetic press or release to a view, which is how holding the record control is simulated. The
 * first test opens the screen from settings, holds the control while known bytes are written to
 * Voice.voicePath, then releases and saves. It checks the length and audio URL on the server and
 * in User, and the uploaded bytes. The other tests check that release still ends a re-recording
 * started during playback, and that ProgressView and ProgressLayout stop, pause and resume
 * correctly as the looper clock advances.
 */
package com.bravevo.remeet.modules.wall

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.home
import com.bravevo.remeet.modules.idleFor
import com.bravevo.remeet.modules.main.SettingActivity
import com.bravevo.remeet.modules.registeredMember
import com.bravevo.remeet.modules.signIn
import com.bravevo.remeet.modules.signOut
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.`object`.Voice
import com.bravevo.remeet.ui.ProgressLayout
import com.bravevo.remeet.ui.ProgressView
import com.bravevo.remeet.until
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VoiceSignatureTest {
    @After
    fun after() = signOut()

    /**
     * The down time and the event time are both taken at the moment of the call, and callers
     * choose ACTION_DOWN or ACTION_UP.
     */
    private fun touch(view: View, action: Int) =
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 10f, 0))

    @Test
    fun heldRecordingIsUploadedWithItsLengthAndProfileRefreshed() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val member = registeredMember("13910000051")
        signIn(member)
        // A voiceLength of "-1" is set first, so the "1" checked later can only have come from
        // this save.
        User.voiceLength = "-1"
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.setAudioSignRl).performClick()
        val screen = Robolectric.buildActivity(VoiceSignatureActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()

        val record = screen.findViewById<View>(R.id.voiceRecordPv)
        touch(record, MotionEvent.ACTION_DOWN)
        // The 3000 bytes cycle through 0 to 250, so the byte-for-byte comparison below would catch
        // truncation or reordering.
        val sound = ByteArray(3000) { (it % 251).toByte() }
        File(Voice.voicePath).writeBytes(sound) // what the microphone would have recorded
        Thread.sleep(1100) // held for a second: the screen times the recording by the wall clock
        touch(record, MotionEvent.ACTION_UP)
        screen.findViewById<View>(R.id.finishTv).performClick()
        until { screen.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val saved = home(member.second)
        // A hold of about 1.1 seconds is reported as "1", both on the server and in User.
        assertEquals(listOf("1", "1"), listOf(saved.getString("audioLength"), User.voiceLength))
        assertEquals(saved.getString("audio"), User.audio)
        // The stored audio URL is fetched directly, and its body must match exactly what was
        // written to voicePath.
        val uploaded = OkHttpClient().newCall(Request.Builder().url(saved.getString("audio")).build()).execute().body()!!.bytes()
        assertArrayEquals(sound, uploaded)
    }

    @Test
    fun reRecordingWhileTheClipPlaysStillStopsOnRelease() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Every media source reports a duration of 1000 ms and no preparation delay, so the clip
        // played below lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val screen = Robolectric.buildActivity(VoiceSignatureActivity::class.java).setup().get()
        val record = screen.findViewById<View>(R.id.voiceRecordPv)
        touch(record, MotionEvent.ACTION_DOWN)
        touch(record, MotionEvent.ACTION_UP)
        record.performClick() // plays the 1 s clip
        screen.findViewById<View>(R.id.reRecordTv).performClick()
        touch(record, MotionEvent.ACTION_DOWN)
        // Two seconds of looper time pass during the second recording, longer than the one-second
        // clip that was playing. The release afterwards must still end the recording, which is
        // checked by finishTv becoming visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        touch(record, MotionEvent.ACTION_UP)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.finishTv).visibility)
    }

    @Test
    fun aStoppedRingStaysStillAndAResumedTimeLabelGoesOn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ring = ProgressView(activity).apply { totalTime = 3000 }
        var ended = false
        ring.progressEnd = { ended = true }
        ring.startPlay()
        idleFor(1)
        // After stopPlay, further idling must neither move the ring's progress nor fire
        // progressEnd.
        ring.stopPlay()
        val progress = ring.progress
        idleFor(5)
        assertEquals(listOf(progress, false), listOf(ring.progress, ended))

        val player = ProgressLayout(activity)
        val label = player.findViewById<TextView>(R.id.lastTimeTv)
        player.startPlay()
        idleFor(2)
        // Pausing freezes the remaining-time label. After resumePlay it must change again as time
        // passes.
        player.pausePlay()
        val paused = label.text.toString()
        idleFor(2)
        assertEquals(paused, label.text.toString())
        player.resumePlay()
        idleFor(2)
        assertNotEquals(paused, label.text.toString())
    }
}
