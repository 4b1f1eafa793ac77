/*
 * Tests UpdateManager's check, download and install path against TestServer. setUp mounts external
 * storage, roots it at the parent of the Download folder and resets Client.isUpdating and
 * UpdateManager's callbacks; signOut clears the flag and the credentials. check sets the installed
 * versionCode, fetches the server's update info, passes it to UpdateManager.checkUpdate and
 * returns the dialog shown, if any. download acts for the system download manager on the last
 * enqueued request, then waits for Client.isUpdating to clear. Each test builds on these two
 * helpers.
 */
package com.bravevo.remeet.update

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bravevo.remeet.common.CheckUpdate
import com.bravevo.remeet.common.Update
import com.bravevo.remeet.modules.chat.SupportOChatService
import com.bravevo.remeet.modules.redpacket.signIn
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.`object`.Client
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.until
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The device's storage root holds its Download folder; the host's two views of it disagree until told.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        Client.isUpdating = false
        UpdateManager.clearCallback()
    }

    @After
    fun signOut() {
        Client.isUpdating = false
        User.id = ""
        User.TOKEN = ""
    }

    /** Checks for an update as MainActivity does, with the app installed at [versionCode]; returns the dialog shown, if any. */
    private fun check(versionCode: Int): MaterialDialog? {
        // The same versionCode is both set as installed and sent to the server, so the check sees
        // one consistent version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = versionCode
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = RemeetService.checkUpdate(CheckUpdate(versionCode, 1)).execute().body()!!.data
        UpdateManager.checkUpdate(activity, info)
        Thread.sleep(200)
        // The wait ends when a dialog appears, or at once when the installed version is not older
        // than the offered versionId. In that case check returns null.
        until { ShadowDialog.getLatestDialog() != null || versionCode >= info.versionId }
        return ShadowDialog.getLatestDialog() as MaterialDialog?
    }

    /** Plays the system's download service: writes [bytes] (or the served file) where the request says, then reports completion. */
    private fun download(bytes: ByteArray? = null): File {
        val downloads = shadowOf(UpdateManager.downloadManager)
        // The newest request is at index requestCount - 1, so earlier requests from the same test
        // are ignored.
        val request = shadowOf(downloads.getRequest(downloads.requestCount - 1L))
        val file = File(request.destination.path!!)
        // With no bytes given, the file at the request's URI is fetched and written intact.
        // Passing bytes lets a test write a file that fails the check instead.
        file.writeBytes(bytes ?: OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build()).execute().body()!!.bytes())
        // The completion broadcast ends the update. Waiting for Client.isUpdating to clear lets
        // its handling finish before the file is inspected.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        until { !Client.isUpdating }
        return file
    }

    @Test
    fun newerVersionIsDownloadedCheckedAndOfferedForInstall() {
        signIn("13940000051")
        Robolectric.buildService(SupportOChatService::class.java).create().startCommand(0, 1)
        val dialog = check(0)!!
        assertEquals("发现新版本", dialog.titleView.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        // Accepting the dialog enqueues the download and sets Client.isUpdating.
        assertTrue(Client.isUpdating)

        val file = download()
        // The intact download is saved as remeet-1.0.apk. It is offered through an ACTION_VIEW
        // intent with the APK MIME type and a URI from the installapk provider.
        assertEquals("remeet-1.0.apk", file.name)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.bravevo.remeet.installapk.provider", install.data!!.authority)

        // checked again with the APK already downloaded: the dialog installs it
        ShadowDialog.reset()
        val again = check(0)!!
        assertEquals("发现新版本，已经下载完毕", again.titleView.text.toString())
        again.getActionButton(DialogAction.POSITIVE).performClick()
        until { shadowOf(app).peekNextStartedActivity() != null }
        // The already downloaded file is installed through the same content URI as the first time.
        assertEquals(install.data, shadowOf(app).nextStartedActivity.data)

        // a broken APK found there is deleted and offered for download again
        file.writeBytes("broken".toByteArray())
        ShadowDialog.reset()
        assertEquals("发现新版本", check(0)!!.titleView.text.toString())
        // The check deletes the corrupt file before offering the download again.
        assertFalse(file.exists())
    }

    @Test
    fun sameVersionGoesOnAndABrokenDownloadIsDeleted() {
        signIn("13940000052")
        // Installed at version 1, the check shows no dialog.
        assertNull(check(1))

        Robolectric.buildService(SupportOChatService::class.java).create().startCommand(0, 1)
        check(0)!!.getActionButton(DialogAction.POSITIVE).performClick()
        // Bytes that do not match the served APK are deleted once the download completes, and no
        // install activity is started.
        val file = download("not the apk".toByteArray())
        assertFalse(file.exists())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anUpdateUrlWithoutSchemeIsDownloadedOverHttps() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val info = Update(1, "example.com/remeet.apk", 2, "1.1", "android", "md5", "", "1")
        DownloadDialogClickListener(info).onClick(MaterialDialog.Builder(activity).build(), DialogAction.POSITIVE)
        val downloads = shadowOf(UpdateManager.downloadManager)
        assertEquals("https://example.com/remeet.apk", shadowOf(downloads.getRequest(downloads.requestCount - 1L)).uri.toString())
    }
}
