// Stand-in for PictureSelector 2.x (com.luck.picture.lib): picks images through the system picker
// (ACTION_GET_CONTENT) and hands them back as readable file paths, the crop as a copy of its own.
package com.luck.picture.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

class PictureSelector private constructor(private val activity: Activity?, private val fragment: Fragment?) {

    fun openGallery(mimeType: Int) = PictureSelectionModel(this)

    internal fun startForResult(intent: Intent, requestCode: Int) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode)
        else activity!!.startActivityForResult(intent, requestCode)
    }

    companion object {
        /** Kept to copy picked content into the cache when the result comes back. */
        private var appContext: Context? = null

        @JvmStatic
        fun create(activity: Activity) = PictureSelector(activity, null).also { appContext = activity.applicationContext }

        @JvmStatic
        fun create(fragment: Fragment) = PictureSelector(null, fragment).also { appContext = fragment.requireContext().applicationContext }

        /**
         * The picked image, if any; a content Uri is copied to a file in the cache directory first. The crop
         * the app asks for writes the picture into a file of its own in the cache, its [LocalMedia.cutPath].
         */
        @JvmStatic
        fun obtainMultipleResult(data: Intent?): List<LocalMedia> =
                listOfNotNull(data?.data).map { toFile(it) }.map { LocalMedia(it.path, crop(it).path) }

        /** A picture that can't be read is handed on as it is, for the caller to report. */
        private fun crop(file: File): File =
                if (!file.canRead()) file else file.copyTo(File(dir(), "crop_${System.currentTimeMillis()}_${file.name}"), true)

        private fun dir() = File(appContext!!.cacheDir, "picture_selector").apply { mkdirs() }

        private fun toFile(uri: Uri): File {
            if (uri.scheme == null || uri.scheme == "file") return File(uri.path!!)
            val file = File(dir(), "${System.currentTimeMillis()}_${uri.lastPathSegment?.substringAfterLast('/') ?: "image"}")
            appContext!!.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file
        }
    }
}
