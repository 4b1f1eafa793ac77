// Stand-in for RxPermissions 0.9 (com.tbruyelle.rxpermissions2): reports whether every asked permission is granted.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import io.reactivex.Observable

class RxPermissions(private val activity: Activity) {

    /** Emits once, on subscription: true when all [permissions] are granted. */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.fromCallable {
        Build.VERSION.SDK_INT < 23 ||
                permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }
}
