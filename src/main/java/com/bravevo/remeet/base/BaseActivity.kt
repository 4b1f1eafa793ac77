/*
 * Base for the app's activities: sets up the status bar and keyboard mode through ImmersionBar,
 * locks portrait, reports resume and pause to MobclickAgent, and offers a lazily built loading
 * dialog. It also keeps savedBundle, which starts as the launch intent's extras and is carried
 * through instance state, so values stored with saveToBundle survive recreation. Subclasses read
 * it in initData, which runs right after the bundle is set up in both onCreate and
 * onRestoreInstanceState.
 */
package com.bravevo.remeet.base

import android.annotation.TargetApi
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.bravevo.remeet.ui.LoadingDialog
import com.umeng.analytics.MobclickAgent

import java.io.Serializable

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Subclasses override these flags; onCreate reads them once to configure ImmersionBar.
     */
    protected open val statusBarDarkFont = true
    protected open val fullScreen = false
    protected open val adjustResize = true

    /**
     * Assigned by initBundle; reading it in a subclass before super.onCreate runs throws, because
     * it is lateinit.
     */
    protected lateinit var savedBundle: Bundle

    protected fun saveToBundle(key: String, value: Serializable) {
        savedBundle.putSerializable(key, value)
    }

    protected fun saveToBundle(key: String, value: Parcelable) {
        savedBundle.putParcelable(key, value)
    }

    protected open fun initData(savedBundle: Bundle) {}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBundle(savedInstanceState)
        initData(savedBundle)
        val immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(statusBarDarkFont)
                .fullScreen(fullScreen)
        if (fullScreen) {
            immersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
        }
        immersionBar.keyboardEnable(true)
                .keyboardMode(if (adjustResize) {
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                } else {
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                })
                .init()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        ImmersionBar.with(this).destroy()
        // Closes a still-visible loading dialog before the activity goes away.
        if (loading.isShowing) {
            loading.dismiss()
        }
        super.onDestroy()
    }

    private fun initBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            // A fresh launch starts from the intent's extras; without extras an empty Bundle is
            // used, so savedBundle is always set afterwards.
            savedBundle = intent.extras ?: Bundle()
        } else {
            savedBundle = savedInstanceState.getBundle("savedBundle") ?: Bundle()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under "savedBundle", the same key initBundle reads back after recreation.
        outState.putBundle("savedBundle", savedBundle)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        initBundle(savedInstanceState)
        initData(savedBundle)
    }

    val loading by lazy { LoadingDialog(this) }

    fun showLoading() {
        loading.show()
    }

    fun dismissLoading() {
        loading.dismiss()
    }
}
