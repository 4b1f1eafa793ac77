/*
 * Splash screen that starts the chat service, waits three seconds, asks for runtime permissions
 * and then opens either the main or the login screen. The service starts before the wait, so it
 * runs no matter how the permission prompt is answered. Routing happens in the permission callback
 * whether or not everything was granted, so a denial only shows a toast.
 */
package com.bravevo.remeet.modules

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.modules.chat.ChatService
import com.bravevo.remeet.modules.chat.SupportOChatService
import com.bravevo.remeet.modules.login.LoginActivity
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.experimental.delay
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startService
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class LaunchActivity : BaseActivity() {

    val TAG = "LaunchActivity"

    override val fullScreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If other activities already sit below this one in the task, it closes at once, so the
        // existing screen stack resumes instead of replaying the splash.
        if (!isTaskRoot) {
            finish()
        }else {

            setContentView(R.layout.activity_launch)

            // From API 26 on, a dedicated foreground-service variant is started; older versions
            // start the plain service.
            if (Build.VERSION.SDK_INT >= 26) {

                XLog.i(TAG, "开启前台服务")
                startForegroundService(Intent(this, SupportOChatService::class.java))
            } else {
                startService<ChatService>()
            }

            // 启动页停留后申请权限并跳转
            asyncUI {
                delay(3, TimeUnit.SECONDS)

                XLog.i("id=${User.id}")
                val rxPermission = RxPermissions(this@LaunchActivity)
                // RxPermissions emits one combined result, where granted is true only if every
                // listed permission was granted.
                rxPermission.request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ).subscribe { granted ->

                    if (!granted) {
                        toast("部分功能可能不可用")

                    }
                    // All three conditions must hold to reach the main screen; failing any one of
                    // them sends the user to login.
                    if (User.hasLogin() && User.imEnable && !User.newUser) {
                        startActivity<MainActivity>()
                    } else {
                        startActivity<LoginActivity>()
                    }
                    // Finishing keeps back navigation from returning to the splash.
                    finish()



                }
            }
        }
    }

    private fun toLogin() {
        startActivity<LoginActivity>()
        finish()
    }

}
