/*
 * Stores client version details. The installed version code and name are read from the package
 * manager once, when the object is first used. The server version code and APK MD5 are delegated
 * to Preference under the "ClientInfo" name, with defaults -1 and "".
 */
package com.bravevo.remeet.`object`

import com.bravevo.remeet.common.Preference
import com.bravevo.remeet.extension.context

object Client {
    var isUpdating = false

    /**
     * 客户端版本号
     */
    var versionCode = 0

    /**
     * 客户端版本名
     */
    var versionName = ""

    init {
        // Any exception is swallowed, which leaves versionCode at 0 and versionName empty.
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionCode = packageInfo.versionCode
            versionName = packageInfo.versionName
        } catch (e: Exception) {

        }
    }

    var serverVersionCode by Preference(Global.application, "serverVersionCode", -1, "ClientInfo")

    var serverApkMd5 by Preference(Global.application, "serverApkMd5", "", "ClientInfo")
}
