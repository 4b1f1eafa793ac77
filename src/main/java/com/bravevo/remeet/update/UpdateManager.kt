/*
 * Decides whether a newer server build should be fetched, then offers either to install an already
 * downloaded package or to download one through the system DownloadManager. checkUpdate records
 * the activity, md5 and versionName; a background scan then looks for remeet-<versionName>.apk in
 * the public Downloads folder. A package whose MD5 matches leads to the install dialog; otherwise
 * the download dialog opens, and its positive button calls update and then updateProgress. The md5
 * and versionName fields are shared state, and checkUpdate must set them before update, installApk
 * or the scan run. The function-typed properties are hooks that callers replace.
 */
package com.bravevo.remeet.update

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider

import com.afollestad.materialdialogs.MaterialDialog

import com.bravevo.remeet.common.Update
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.SDPath
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.`object`.Client
import com.bravevo.remeet.update.showInstallDialog as showInstallApkDialog
import com.bravevo.remeet.util.MD5
import com.bravevo.remeet.util.XLog

import java.io.File
import java.util.Timer

import org.jetbrains.anko.coroutines.experimental.bg

object UpdateManager {
    internal val TAG = "UpdateManager"

    /**
     * The dialogs are built on this with a non-null assertion, so it must be set before they are
     * shown; checkUpdate sets it, and the negative button and unregisterReceiver clear it.
     */
    var activity: Activity? = null
    var downloadStart: () -> Unit = {}
    var downloadFinish: () -> Unit = {}

    var relogin: () -> Unit = {}
    var progressListener: (Float) -> Unit = {}

    private var updateReceiver = InstallReceiver()

    /**
     * Resolved once, on the first access to the object.
     */
    internal  val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Set by checkAndDeleteDownloadFiles: false after a local file matches the server MD5, true
     * after a mismatch; it decides whether the download dialog opens.
     */
    private var downloadFlag = true

    // 新版本的 md5 和版本名
    private var md5: String? = null
    private var versionName: String? = null

    // 检查更新
    fun checkUpdate(activity: Activity, info: Update) {
        UpdateManager.activity = activity
        // update() sets Client.isUpdating, so while a download is underway a new check only calls
        // relogin.
        if (Client.isUpdating) {
            relogin()
            return
        }
        val versionCode = getVersionCode()
        XLog.i(TAG,"versionCode="+versionCode)
        XLog.i(TAG, "downloadFlag = ${info.downloadFlag} download3GFlag = ${info.download3GFlag}")
        // With download3GFlag false, a check goes ahead only on Wi-Fi; with it true, any network
        // is enough.
        if (info.downloadFlag && (info.download3GFlag || isWifiConnected())) {
            // These are stored before the version comparison, and the scan, update and installApk
            // all rely on them.
            Client.serverApkMd5 = info.md5
            Client.serverVersionCode = info.versionId
            versionName = info.versionName
            md5 = info.md5
            // For example, server versionId 12 against local 11 triggers the scan; 11 against 11
            // only logs.
            if (info.versionId > versionCode) {
                XLog.i(TAG, "客户端需要更新")
                // 检查下载目录中是否有已下载完成的安装包
                // 计算在子线程中
                // 比较 MD5 决定安装还是下载
                asyncUI {
                    // Hashing the file runs off the main thread; any exception is printed and the
                    // check ends without a dialog.
                    bg {
                        try {
                            checkAndDeleteDownloadFiles(info)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }.await()
                }
            } else {
                XLog.i(TAG, "客户端: $versionCode >= 服务端: ${info.versionId}")
            }
        }
    }

    /**
     * Returns the DownloadManager id, which updateProgress polls.
     */
    internal fun update(url: String): Long {
        Client.isUpdating = true
        val request = DownloadManager.Request(Uri.parse(url))
        val f = File(SDPath, "remeet/apk")
        if (!f.exists()) {
            f.mkdirs()
        }
        // This name must match the one installApk and checkAndDeleteDownloadFiles look for;
        // versionName "2.1.0" gives remeet-2.1.0.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "remeet-$versionName.apk")
        request.allowScanningByMediaScanner()
        request.setTitle("下载")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setMimeType("application/vnd.android.package-archive")
        // 必须是 3G 和 wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        XLog.i(TAG,"正在更新中")
        return downloadManager.enqueue(request)
    }

    /**
     * Builds a file Uri for remeet.apk in the public Downloads folder, with no version suffix.
     */
    private fun getPath(): Uri {
        val f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return Uri.withAppendedPath(Uri.fromFile(f), "remeet.apk")
    }

    internal fun updateProgress(id: Long) {
        val query = DownloadManager.Query()
        val timer = Timer()
        val task = ProgressTimerTask(query, id, timer)
        // Polls immediately and then every 500 ms; the task gets its own timer.
        timer.schedule(task, 0, 500)
    }

    // 返回版本号
    fun getVersionCode(): Int {
        // If the package lookup fails this stays 0, so any positive server versionId counts as
        // newer.
        var versionCode = 0
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            versionCode = info.versionCode
        } catch (e: Exception) {
            // 当前应用信息获取失败是不可能的
        }
        return versionCode
    }

    // 下载完成后调用的安装函数
    fun installApk() {
        try {
            val f = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"remeet-$versionName.apk")
            // 安装前用 MD5 校验安装包
            val fMd5 = MD5.getFileMD5(f.absolutePath)
            // A package whose hash differs from the server's is deleted and not installed.
            if (fMd5 != md5) {
                XLog.i(TAG,"服务端 md5: $md5\n安装包 md5: $fMd5，校验失败")
                f.delete()
                return
            }
            val intent = Intent(Intent.ACTION_VIEW)
            // Needed because startActivity is called on the app context rather than on an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val type = "application/vnd.android.package-archive"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0
                // 授予目录临时共享权限
                val apkUri = FileProvider.getUriForFile(context, "${context.applicationInfo.packageName}.installapk.provider",f)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(apkUri, type)
            }else{
                intent.setDataAndType(Uri.fromFile(f),type)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
           // Any failure is only logged; the user is not told.
           XLog.i(TAG,"安装失败")
        }
    }

    fun unregisterReceiver() {
        activity = null
    }

    // 检查文件并删除下载失败的安装包
    // 用 MD5 检验安装包
    internal fun checkAndDeleteDownloadFiles(info: Update) {
        XLog.i(TAG,"file name: remeet-$versionName.apk")
        val f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        XLog.i(TAG,"运行到这了")
        if (f.exists()) {
            // A mismatching file is deleted and the loop stops; a matching one clears downloadFlag
            // and posts the install dialog to the UI thread.
            for (file in f.listFiles()) {
                if (file.name == "remeet-$versionName.apk") {
                    val fMd5 = MD5.getFileMD5(file.absolutePath)
                    XLog.i(TAG,"服务端 md5: $md5\n客户端本地文件 md5: $fMd5")
                    if (fMd5 != md5) {
                        downloadFlag = true
                        file.delete()
                        XLog.i(TAG,"本地文件不完整，重新下载")
                        break
                    } else {
                        XLog.i(TAG,"本地已有下载完成的最新apk")
                        downloadFlag = false
                        asyncUI { showInstallApkDialog(info) }
                    }
                }
            }
            // Reached both when no file was found and after a bad file was deleted.
            if (downloadFlag) {
                XLog.i(TAG,"本地无此文件，开始下载")
                showDownloadDialog(info)  // 弹出更新窗口
            }
        } else {
            // Without a Downloads folder, neither dialog is shown.
            XLog.i(TAG,"Download 文件夹不存在！？")
        }
    }

    fun isWifiConnected(): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // A missing NetworkInfo for the type counts as not connected.
        return info?.isConnected ?: false
    }

    fun isMobileConnect(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return info?.isConnected ?: false
    }

    /**
     * Only the start and finish hooks are reset; progressListener and relogin keep their values.
     */
    fun clearCallback() {
        downloadStart = {}
        downloadFinish = {}
    }

    // 异步
    private fun showInstallDialog(info: Update) {
        // Shows title and content only, with no buttons or handlers.
        asyncUI {
            MaterialDialog.Builder(activity!!)
                    .title("发现新版本")
                    .content("版本: ${info.versionName}\n${info.updateContent}")
                    .build()
                    .show()
        }
    }

    private fun showDownloadDialog(info: Update) {
        // "下次再说" drops the activity, "立即更新" starts the download, and the back key is swallowed, so
        // the user has to pick one of the two buttons.
        asyncUI {
            MaterialDialog.Builder(activity!!)
                    .title("发现新版本")
                    .content("版本: ${info.versionName}\n${info.updateContent}")
                    .negativeText("下次再说")
                    .positiveText("立即更新")
                    .onNegative { dialog, which ->
                        activity = null
                    }
                    .onPositive(DownloadDialogClickListener(info))
                    .keyListener(DownloadDialogKeyListener)
                    .build()
                    .show()
        }
    }

}
