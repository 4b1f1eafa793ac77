/*
 * Shows a web page in a WebView, with a back button that closes the screen. initData reads the
 * address from the launch bundle under IntentKey.URL, and onCreate loads it. So initData must set
 * url before onCreate reaches loadUrl; otherwise reading the lateinit property throws.
 */
package com.bravevo.remeet.modules.login

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.`object`.IntentKey

class WebViewActivity : BaseActivity() {
    lateinit var url: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN // 支持内容重新布局
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).loadUrl(url)

        findViewById<Button>(R.id.backBtn).setOnClickListener { finish() }
    }

    override fun initData(savedBundle: Bundle) {
        super.initData(savedBundle)
        url = savedBundle.getString(IntentKey.URL)
    }

}
