/*
 * Hashes a file's bytes with MD5, streaming them in 8 KB chunks rather than loading the file
 * whole.
 */
package com.bravevo.remeet.util

import java.io.File
import java.security.MessageDigest

object MD5 {
    /**
     * 文件的 md5（小写十六进制），文件不存在时为 null
     */
    fun getFileMD5(path: String): String? {
        val file = File(path)
        if (!file.isFile) return null
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read != -1) {
                digest.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        // Each byte becomes two lowercase hex digits, a negative byte as its unsigned value (-1
        // gives "ff"), so the result has 32 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
