/*
 * Sets up the whole application process. At startup it initializes global state, analytics, crash
 * collection, messaging and user services. It then counts started activities to tell when the app
 * is in the foreground and when it is in the background. When the count rises to 1 it posts a
 * foreground AppStatus on the default EventBus, and when it falls to 0 it may post a background
 * status. The XLog logging tool is closed while setup runs and reopened at the end.
 */
package com.bravevo.remeet

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.bravevo.remeet.common.AppStatus
import com.bravevo.remeet.modules.transfer.UserApiImpl
import com.bravevo.remeet.`object`.Constant
import com.bravevo.remeet.`object`.Global
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.api.app.UserAppService
import com.netease.nim.uikit.conf.FirstConf
import com.netease.nim.uikit.publisher.Test
import com.netease.nim.uikit.publisher.TestPublisher
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.greenrobot.eventbus.EventBus

class App  : MultiDexApplication(), AbsApplication {

    /**
     * MultiDex is installed here, before onCreate, so that classes kept in secondary dex files can
     * be loaded.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        MultiDex.install(newBase)
    }

    override fun onCreate() {
        super.onCreate()

        Global.init(this)
        GrowingIO.startWithConfiguration(this, Configuration()
                // 必须调用的初始化
                .useID()
                // 开启全埋点Fragment自动埋点
                .trackAllFragments()
                .setChannel("default") // 自定义渠道
        )

        // The exception handler is bound to this application before it collects the device details
        // used in error reports.
        val ex= ExceptionHandler.getInstance()
        ex.init(this)
        //用来收集错误信息
        ex.collectDeviceInfo(this)
        ex.getSDPath()

        //友盟常规场景
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        //友盟分析初始化
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
        UMConfigure.setLogEnabled(true)

        //close log tool during initialization
        XLog.closeLog()

        // Only the start and stop callbacks do anything; the others are left empty.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity?) {
                // The count goes from 0 to 1 only when the app becomes visible. When one activity
                // opens another, the new one starts before the old one stops, so the count goes 1,
                // then 2, then back to 1, and no event is posted.
                activityCount++
                if (activityCount == 1) {
                    EventBus.getDefault().post(AppStatus(Constant.APP_FOREGROUND))
                }
            }

            override fun onActivityPaused(activity: Activity?) {
            }

            override fun onActivityResumed(activity: Activity?) {
            }

            override fun onActivityStopped(activity: Activity?) {
                // When the last started activity stops, the count reaches 0. A background event is
                // sent only if the screen is still on and a user is logged in, so turning the
                // screen off sends nothing.
                activityCount--
                if (activityCount == 0) {
                    val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
                    val ifOpen =  pm.isScreenOn()
                    if(ifOpen && User.hasLogin()){
                        // app 进入后台
                        EventBus.getDefault().post(AppStatus(Constant.APP_BACKGROUND))
                    }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
            }

        })

        IM.init()
        FirstConf.init(this,User.id.toString())

        //如果登录就定位
        if(User.hasLogin()){
            // Location is requested at startup only for a logged-in user.
            LocateManager(this).locate()
        }

        //编译时处理器与框架测试
        TestPublisher.inject(object :Test{
            override fun test1() {
                XLog.i("调用 test1")
            }

            override fun test2(data: Int): String {
                XLog.i("调用 test2")
                return data.toString()
            }
        })

        UserAppService.getInstance().injectUserApi(UserApiImpl)

        //Bugly集成.初始化SDK
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)

        //open log tool
        XLog.openLog()
    }

    var activityCount = 0
    /**
     * Returns true both before any activity has started and after all have stopped. Unlike the
     * background event, it ignores the screen and login state.
     */
    override fun isBackground(): Boolean {
        return activityCount == 0
    }
}
