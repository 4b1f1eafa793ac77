// Stand-in for ImmersionBar 2.3 (com.gyf.barlibrary): collects the settings and applies them to the window on init().
package com.gyf.barlibrary

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

class ImmersionBar private constructor(private val activity: Activity) {
    private var darkFont = false
    private var fullScreen = false
    private var hideStatusBar = false
    private var keyboardEnable = false
    private var keyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    fun statusBarDarkFont(dark: Boolean) = apply { darkFont = dark }

    fun fullScreen(full: Boolean) = apply { fullScreen = full }

    fun hideBar(barHide: BarHide) = apply { hideStatusBar = barHide == BarHide.FLAG_HIDE_STATUS_BAR }

    fun keyboardEnable(enable: Boolean) = apply { keyboardEnable = enable }

    fun keyboardMode(mode: Int) = apply { keyboardMode = mode }

    /** Draws the content under a transparent status bar, with the chosen font colour, hiding and keyboard mode. */
    fun init() {
        val window = activity.window
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (fullScreen) flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        if (darkFont && Build.VERSION.SDK_INT >= 23) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        if (hideStatusBar) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = flags
        if (keyboardEnable) window.setSoftInputMode(keyboardMode)
    }

    /**
     * Does nothing in this stub. In ImmersionBar, destroy releases the bar state the library keeps
     * for the activity.
     */
    fun destroy() {}

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)
    }
}
