/*
 * Receives Luban compression results for SendMomentActivity. On success it stores the file on the
 * activity, shows it in selectPicIv with Glide, and makes a tap open PhotoActivity with the file's
 * path. On failure it shows a toast and sets zipImgError, which uploadMoment checks.
 */
package com.bravevo.remeet.modules.moment

import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bravevo.remeet.R
import com.bravevo.remeet.`object`.IntentKey
import java.io.File
import org.jetbrains.anko.toast
import top.zibin.luban.OnCompressListener

class ZipHeadImgCallback(val activity: SendMomentActivity): OnCompressListener {
    override fun onStart() {
    }

    override fun onSuccess(file: File?) {
        activity.file = file
        // Glide loads the compressed file, not the original pick.
        Glide.with(activity).load(file).into(activity.findViewById(R.id.selectPicIv) as ImageView)
        (activity.findViewById(R.id.selectPicIv) as ImageView).setOnClickListener {
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra(IntentKey.IMAGE_PATH, file?.absolutePath)
            activity.startActivity(intent)
        }
        activity.zipImgError = false
    }

    override fun onError(e: Throwable?) {
        e?.printStackTrace()
        activity.toast("压缩图片出错，请选取正确的图片")
        activity.zipImgError = true
    }

}
