/*
 * Manages voice audio files on external storage, one file per id under remeet/voice. Remote audio
 * is read fully into memory with URL.readBytes and written by saveAudio to the path that
 * nameToPath builds. downloadIfNotExists skips the fetch when the file already exists.
 * downloadOtherIfNotExists skips it when pathMap shows the same URL was last stored for that uid.
 */
package com.bravevo.remeet.`object`

import android.os.Environment
import com.bravevo.remeet.common.Preference
import com.bravevo.remeet.util.XLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

object Voice {
    private val TAG = "Voice"
    var ROOT_DIRNAME = "remeet"
    var VOICE_DIR = "voice"
    var VOICE_FILE = "voice_signature"
    val VOICE_FORMAT = ".aac"
    /**
     * Last URL written for each uid. It is kept only in memory, so it is empty again after the
     * process restarts.
     */
    var pathMap = HashMap<String, String>()
    var lastAudioPath: String by Preference(Global.application, "lastAudioPath", "")
    val voicePath =
        Environment.getExternalStorageDirectory().toString() + File.separator +
                ROOT_DIRNAME + File.separator +
                VOICE_DIR + File.separator +
                VOICE_FILE + "_" + User.id.toString() + VOICE_FORMAT

    val voiceOfficialPath =
        Environment.getExternalStorageDirectory().toString() + File.separator +
                ROOT_DIRNAME + File.separator +
                VOICE_DIR + File.separator +
                VOICE_FILE + "_" + User.id.toString() + VOICE_FORMAT

    /**
     * Example: id 42 gives <external storage>/remeet/voice/voice_signature_42.aac.
     */
    private val nameToPath: (String) -> String = {
        Environment.getExternalStorageDirectory().toString() + File.separator +
                ROOT_DIRNAME + File.separator +
                VOICE_DIR + File.separator +
                VOICE_FILE + "_" + it + VOICE_FORMAT
    }

    private val urlToName: (String) -> String = {
        XLog.i(TAG, "url: $it")
        if (it.contains("?") && it.contains("&") && it.contains("file")) {
            val params = it.split("?").filter { paramString ->
                paramString.contains("&")
            }.flatMap { paramString ->
                paramString.split("&")
            }.filter { param ->
                param.contains("=")
            }.filter { param ->
                param.contains("file")
            }.flatMap { paramString ->
                paramString.split("=")
            }

            params.first { it != "file" }
        } else {
            ""
        }
    }

    /**
     * On an IOException during write or flush, the partial file is deleted and false is returned.
     * The stream is closed in every case.
     */
    private fun saveAudio(byteArray: ByteArray, id: String = User.id.toString()): Boolean {
        val file = File(nameToPath(id))
        val fileOutputStream = FileOutputStream(file)
        XLog.i("~~~~~~~download success~~~~~~~")
        try {
            fileOutputStream.write(byteArray)
            fileOutputStream.flush()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            file.delete()
            return false
        } finally {
            fileOutputStream.close()
        }
    }


    fun downloadIfNotExists(
        url: String?,
        uid: String = User.id.toString()
    ): Boolean {
        if (url == null) {
            return false
        }
        val f = File(nameToPath(uid))
        // Any existing file counts as success, whatever URL it came from.
        if (f.exists() ) {
            return true
        } else {
            val bytes = URL(url).readBytes()
            return saveAudio(bytes, uid)
        }
    }

    fun downloadOtherIfNotExists(url: String?, uid: String) {
        if (url == null) {
            return
        }

        // Downloads only when the URL recorded for this uid differs, which includes the first call
        // for that uid.
        if (pathMap[uid] != url) {
            val bytes = URL(url).readBytes()
            saveAudio(bytes, uid)
            pathMap[uid] = url
        }
    }

    /**
     * The URL matters only for the null case. The path depends solely on id.
     */
    fun getPath(url: String?, id: String = User.id.toString()): String {
        if (url == null) {
            return ""
        }
        return nameToPath(id)
    }


    fun getMyselfVoiceFile() = File(nameToPath(User.id))
}
