// Stand-in for Luban 1.1 (top.zibin.luban): compresses one image to a JPEG in the target directory on a
// background thread, sampling it down to at most 1280 px on its long side; files under ignoreBy KB are kept as they are.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Luban private constructor(private val context: Context) {
    private var path: String? = null
    private var ignoreSizeKb = 100
    private var targetDir: String? = null
    private var listener: OnCompressListener? = null

    fun load(path: String) = apply { this.path = path }

    fun ignoreBy(sizeKb: Int) = apply { ignoreSizeKb = sizeKb }

    fun setTargetDir(dir: String?) = apply { targetDir = dir }

    fun setCompressListener(listener: OnCompressListener) = apply { this.listener = listener }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        main.post { listener?.onStart() }
        Thread {
            try {
                val file = compress()
                main.post { listener?.onSuccess(file) }
            } catch (e: Throwable) {
                main.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun compress(): File {
        val source = File(path ?: throw IOException("No image to compress"))
        if (!source.isFile) throw IOException("Not a file: $source")
        if (source.length() <= ignoreSizeKb * 1024L) return source
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.path, bounds)
        var sample = 1
        // Luban itself picks the sample size from the image's aspect ratio and long side, not by
        // halving until the long side is at most 1280 px, so output sizes differ.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("Cannot decode $source")
        val dir = File(targetDir ?: context.cacheDir.path).apply { mkdirs() }
        val target = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return target
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60

        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}
