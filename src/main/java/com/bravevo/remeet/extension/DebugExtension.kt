/*
 * Runs code only in debug or only in release builds, catches and logs exceptions, and writes
 * timestamped text files under external storage. Both logToFile and log2File end in writeLog off
 * the calling thread. logToFile first requests the storage permissions and writes only if they are
 * granted.
 */
package com.bravevo.remeet.extension

import android.Manifest
import android.app.Activity
import android.os.Environment
import com.bravevo.remeet.BuildConfig
import com.bravevo.remeet.util.XLog
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.doAsync
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

inline fun debug(code:()->Unit) {
    if (BuildConfig.DEBUG) {
        code.invoke()
    }
}

inline fun release(code:()->Unit) {
    if (!BuildConfig.DEBUG) {
        code.invoke()
    }
}

/**
 * Only Exception subclasses are caught and logged through XLog; Errors still propagate to the
 * caller.
 */
inline fun handleException(code: () -> Unit) {
    try {
        code.invoke()
    }catch (e:Exception) {
        XLog.e(e.toString())
    }
}

fun getSDPath():String {
    val sdDir:File? = if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        //判断sd卡是否存在
        Environment.getExternalStorageDirectory()//获取跟目录
    } else {
        null
    }
    // Requires mounted external storage; otherwise sdDir is null and the !! throws.
    return sdDir!!.toString()
}

/**
 * Computed once, when this file's class initializes, so getSDPath's mounted-storage requirement
 * applies at that moment.
 */
val DEFAULT_PATH = getSDPath() + "/remeet/debug/"

/**
 * Each call starts a new thread; nothing waits for it or catches its exceptions.
 */
fun doBackground(code: () -> Unit) {
    val newThread = Thread {
        code.invoke()
    }
    newThread.start()
}

fun Activity.logToFile(fileName:String, content:String, path:String = DEFAULT_PATH) {
    val rxPermission = RxPermissions(this)
    rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe({granted ->
                if (granted) {
                    doAsync {
                        writeLog(fileName, content, path)
                    }
                }
            })
}

fun log2File(fileName: String, content: String, path: String = DEFAULT_PATH) {
    doBackground {
        writeLog(fileName, content, path)
    }
}

private fun writeLog(fileName: String, content: String, path: String) {
    val f = File(path + fileName)
    if (!f.parentFile.exists()) {
        f.parentFile.mkdirs()
    }
    val builder = StringBuilder()
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val date = Date(System.currentTimeMillis())
    val dateStr = formatter.format(date)
    builder.append(dateStr)
    builder.append("\n\n")
    builder.append(content)
    // createNewFile does nothing if the file exists, and FileOutputStream opened without append
    // overwrites it, so each write replaces the earlier content.
    f.createNewFile()
    val out = FileOutputStream(f)
    out.write(builder.toString().toByteArray())
    out.flush()
    out.close()
}
