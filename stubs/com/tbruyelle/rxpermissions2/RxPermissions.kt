// Stand-in for RxPermissions 0.9 (com.tbruyelle.rxpermissions2): asks the system for the permissions not yet granted,
// through a headless fragment, and emits whether every asked permission is granted.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: Activity) {

    /** On subscription asks for those of [permissions] not yet granted; emits once: true when all are granted. */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) Observable.just(true) else RequestFragment().let {
            (activity as FragmentActivity).supportFragmentManager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
            it.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
            it.answer
        }
    }

    /** Receives the member's answer to the system's request. */
    class RequestFragment : Fragment() {
        internal val answer = PublishSubject.create<Boolean>()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            answer.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            answer.onComplete()
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}
