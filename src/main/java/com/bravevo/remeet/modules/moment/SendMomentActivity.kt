/*
 * Lets the user write a text moment with an optional single picture and post it. Tapping the
 * picture slot opens a single-image gallery picker with cropping. The cropped path returned to
 * onActivityResult is compressed, and the compressed file is stored in file and shown in the slot.
 * The title-bar send button checks the text and passes file and text to uploadMoment, which posts
 * them on a background pool and reports the outcome with a toast, closing the screen on success.
 * If the last compression failed, zipImgError makes sending ask first and then post the text
 * alone.
 *
 * Publishes a moment: blank content stops with a toast, a null file sends text only, and otherwise
 * two background requests run in turn, with the url from the first feeding the second. Each
 * request runs on POOL and is awaited, so toasts and finish happen only after the result
 * arrives. dealResponse returns the body or throws on HTTP errors, which sends control to the
 * catch blocks.
 */
package com.bravevo.remeet.modules.moment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.SDPath
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.showDialog
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.util.XLog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import java.io.File
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.coroutines.experimental.POOL
import org.jetbrains.anko.toast
import retrofit2.Response
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class SendMomentActivity : BaseActivity() {

    val TAG = "SendMomentActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_moment)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.selectPicIv).setOnClickListener { selectPic() }
        // Deleting restores the placeholder drawable and clears file, so the next send posts text
        // only; zipImgError is left as it was.
        findViewById<ImageView>(R.id.deleteIv).setOnClickListener {
            Glide.with(this@SendMomentActivity).load(R.drawable.moment_sel_img).into(findViewById<ImageView>(R.id.selectPicIv))
            file = null

            findViewById<ImageView>(R.id.selectPicIv).setOnClickListener { selectPic() }
        }
        findViewById<Button>(R.id.backBtn).setOnClickListener { finish() }


        findViewById<TextView>(R.id.titleRightTv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleRightTv).text = "发送"
        findViewById<TextView>(R.id.titleRightTv).setOnClickListener {
            val content = findViewById<EditText>(R.id.contentEt).text.toString()
            // The blank check also rejects whitespace-only input, so "   " shows the
            // fill-in-content toast instead of uploading.
            if (content.isNullOrEmpty() || content.isNullOrBlank()) {
                toast("请填写内容")
            } else {
                // The current value of the file field is passed, which is null when no picture was
                // kept.
                uploadMoment(file, content)
            }
        }
    }

    /**
     * Set when compression fails and cleared only by a later successful compression; deleting the
     * picture does not reset it, and uploadMoment checks it before looking at file.
     */
    var zipImgError = false
    /**
     * Compressed image to attach, or null when none has been chosen or after delete.
     */
    var file: File? = null

    /**
     * CHOOSE_REQUEST is the request code that onActivityResult matches to pick up the chosen
     * image.
     */
    private fun selectPic() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .imageSpanCount(3)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .enableCrop(true)
                .compress(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropGrid(false)
                .openClickSound(false)
                .previewEggs(true)
                .minimumCompressSize(100)
                .rotateEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Only RESULT_OK for CHOOSE_REQUEST is handled; a cancelled picker leaves file and the preview
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Selection mode is single, so the first entry is the one picked; cutPath is
                    // read because cropping is enabled.
                    val local = PictureSelector.obtainMultipleResult(data)[0].cutPath
                    zipHeadImg(local)
                }
            }
        }
    }

    /**
     * Compression writes into SDPath and reports through callbacks, so a send tapped before
     * onSuccess arrives still uses the previous file value.
     */
    private fun zipHeadImg(path: String) {
        Luban.with(this)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(SDPath)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    // Success replaces both the stored file and the preview and clears the error
                    // flag.
                    override fun onSuccess(compressed: File) {
                        zipImgError = false
                        file = compressed
                        Glide.with(this@SendMomentActivity).load(compressed).into(findViewById<ImageView>(R.id.selectPicIv))
                    }

                    // Failure keeps the earlier file and preview but sets the flag, which switches
                    // sending to the text-only prompt.
                    override fun onError(e: Throwable) {
                        zipImgError = true
                    }
                })
                .launch()
    }

    /**
     * Returns the Deferred from asyncUI; the send button ignores it, and results reach the user
     * only as toasts.
     */
    private fun uploadMoment(file: File?, content: String) = asyncUI {
        // Send behaviour depends on this flag, not on file, so a picture kept from an earlier
        // success is not sent after a later failure.
        if (zipImgError) showDialog(uploadMomentDialog(this@SendMomentActivity, content, file))
        else uploadMoment(this@SendMomentActivity, content, file)
    }
}

suspend fun CoroutineScope.uploadMoment(activity: SendMomentActivity, content: String?, file: File?) {
    if (content.isNullOrBlank()) {
        activity.toast("请填写内容")
        return
    }
    XLog.i(activity.TAG, "开始上传图片")
    if (file == null) {
        XLog.i(activity.TAG, "图片为 null，只上传文字")
        // A null file after a failed compression shows the dialog built by uploadMomentDialog
        // instead of sending text.
        if (activity.zipImgError) {
            activity.showDialog(uploadMomentDialog(activity, content, file))
            return
        }
        uploadText(activity, content)
        return
    }
    try {
        val uploadRes = async(POOL, block = SendMomentActivityUploadMomentDoResumeInlinedRemeetServiceClosure1x2(activity, true, file))
        // Under the default LOG handling, an unsuccessful HTTP status throws here and is caught
        // below.
        val res = uploadRes.await().dealResponse()
        if (res.isSuccess) {
            val imgUrl = res.data.url
            val momentRes = async(POOL, block = SendMomentActivityUploadMomentDoResumeInlinedRemeetServiceClosure1x3(activity, false, content, imgUrl))
            val momentResult = momentRes.await().dealResponse()
            if (momentResult.isSuccess) {
                // The compressed file is removed only once both requests succeed.
                file.delete()
                activity.toast("上传成功")
                activity.finish()
            } else {
                activity.toast("上传失败")
            }
        } else {
            activity.toast("上传失败")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        activity.toast("上传失败")
    }
}

// Sends the text alone.
private suspend fun uploadText(activity: SendMomentActivity, content: String) {
    try {
        val res = async(POOL, block = SendMomentActivityUploadMomentDoResumeInlinedRemeetServiceClosure1x1(activity, true, content))
        if (res.await().dealResponse().isSuccess) {
            activity.toast("上传成功")
            activity.finish()
        } else {
            activity.toast("上传失败")
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

// The picture could not be compressed, so offer to send the text only; cancel sends nothing.
fun uploadMomentDialog(activity: SendMomentActivity, content: String, file: File?): MaterialDialog.Builder.() -> Unit = {
    title("提示")
    this.content("选取图片出错，继续发送将只发送文字内容，是否继续发送朋友圈？")
    positiveText("继续发送")
    negativeText("取消")
    onPositive { _, _ -> asyncUI { uploadText(activity, content) } }
}

// Takes the body of a successful response; otherwise reports the error body according to handleType.
private fun <T> Response<RemeetResponse<T>>.dealResponse(handleType: ExceptionHandleType = ExceptionHandleType.LOG): RemeetResponse<T> {
    val body = if (isSuccessful) {
        body()
    } else {
        when (handleType) {
            ExceptionHandleType.LOG -> {
                val error = errorBody().string()
                XLog.i(error)
                throw Exception(error)
            }
            ExceptionHandleType.TOAST -> {
                val error = errorBody().string()
                context.toast(error)
                throw Exception(error)
            }
            // THROUGH returns a fresh empty RemeetResponse instead of throwing, leaving dealFailed
            // to judge it.
            ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<T>
            else -> throw Exception(errorBody().string())
        }
    }
    // The body, possibly null, is handed to dealFailed with the same handleType.
    return body.dealFailed(handleType)
}
