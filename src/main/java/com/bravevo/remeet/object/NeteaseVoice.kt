/*
 * Downloads audio bytes from a URL and writes them to a local path. The tasks list holds paths
 * that are in progress, so a repeated call for the same path returns at once.
 */
package com.bravevo.remeet.`object`

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

object NeteaseVoice {
    private val tasks = mutableListOf<String>()
    fun download(path: String, url: String) {
        if(tasks.contains(path)) return
        tasks.add(path)
        try {
            val bytes = URL(url).readBytes()
            saveAudio(bytes, path)
        } finally {
            // This runs in finally, so the path is freed even when the download throws.
            tasks.remove(path)
        }
    }

    private fun saveAudio(bytes: ByteArray, path: String): Boolean {
        val file = File(path)
        // Opening the stream creates or truncates the file, and a failure here is thrown before
        // the try.
        val fos = FileOutputStream(file)
        try {
            fos.write(bytes)
            fos.flush()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            // On a write error, the file is deleted only if it is still empty, and the method
            // returns false. download ignores this result.
            if (file.length() == 0L) file.delete()
            return false
        } finally {
            fos.close()
        }
    }
}
