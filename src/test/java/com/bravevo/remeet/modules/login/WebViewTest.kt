/*
 * Checks two screens under Robolectric. WebViewActivity must load the URL given in its
 * IntentKey.URL extra and finish when its back button is tapped. UiTestActivity must inflate a
 * layout that contains nicknameTv.
 */
package com.bravevo.remeet.modules.login

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.TestServer
import com.bravevo.remeet.UiTestActivity
import com.bravevo.remeet.`object`.IntentKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    @Test
    fun webViewLoadsTheUrlExtra() {
        val url = TestServer.base + "remeet/files/box-0.png"
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra(IntentKey.URL, url)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The shadow WebView records the last loadUrl call, so the test compares the URL without
        // fetching the page.
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        activity.findViewById<TextView>(R.id.backBtn).performClick()
        // isFinishing turns true once the activity has called finish(), which the back button is
        // expected to do.
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun uiTestScreenShowsTheCommentLayout() {
        val activity = Robolectric.buildActivity(UiTestActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<TextView>(R.id.nicknameTv))
    }
}
