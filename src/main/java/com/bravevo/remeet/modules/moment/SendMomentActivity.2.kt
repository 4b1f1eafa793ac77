/*
 * Lets the user write a text moment with an optional single picture and post it. Tapping the
 * picture slot opens a single-image gallery picker with cropping. The cropped path returned to
 * onActivityResult is compressed, and the compressed file is stored in file and shown in the slot.
 * The title-bar send button checks the text and passes file and text to uploadMoment, which posts
 * them on a background pool and reports the outcome with a toast, closing the screen on success.
 * If the last compression failed, zipImgError makes sending ask first and then post the text
 * alone.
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
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.util.XLog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import java.io.File
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import okhttp3.ResponseBody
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
    private fun uploadMoment(file: File?, content: String): Deferred<Unit> {
        return asyncUI {
            // Send behaviour depends on this flag, not on file, so a picture kept from an earlier
            // success is not sent after a later failure.
            if (zipImgError) {
                // The picture could not be compressed, so offer to send the text only
                val builder = MaterialDialog.Builder(this@SendMomentActivity)
                builder.title("提示")
                builder.content("选取图片出错，继续发送将只发送文字内容，是否继续发送朋友圈？")
                builder.positiveText("继续发送")
                builder.negativeText("取消")
                // Only the positive button uploads; choosing cancel leaves the screen open with
                // nothing sent.
                builder.onPositive { _, _ ->
                    asyncUI {
                        val activity = this@SendMomentActivity
                        val showLoading = true
                        // The blocking execute runs inside async(POOL) and is awaited, keeping it
                        // off the UI thread; the loading view is toggled through runOnUiThread
                        // because this block runs on a pool thread.
                        val response = async(POOL) {
                            // Passing null for the file posts the text content alone.
                            val call = RemeetService.postMoment(null, content)
                            if (showLoading) {
                                activity.runOnUiThread { activity.showLoading() }
                            }
                            try {
                                // Both the normal return and the exception path dismiss the
                                // loading view, so it is never left showing after the call ends.
                                val result = call.execute()
                                if (showLoading) {
                                    activity.runOnUiThread { activity.dismissLoading() }
                                }
                                result
                            } catch (e: Exception) {
                                if (showLoading) {
                                    activity.runOnUiThread { activity.dismissLoading() }
                                }
                                XLog.e(e.toString())
                                // A failed call is reported as an error response with code 499
                                Response.error<RemeetResponse<Void>>(499, ResponseBody.create(null, "error"))
                            }
                        }.await()
                        // With handleType fixed at LOG, a non-successful response always has its
                        // error body logged and thrown, so dealFailed and the result toasts are
                        // skipped for it.
                        val handleType = ExceptionHandleType.LOG
                        val body = if (response.isSuccessful) {
                            response.body()
                        } else {
                            when (handleType) {
                                ExceptionHandleType.LOG -> {
                                    val error = response.errorBody()!!.string()
                                    XLog.i(error)
                                    throw Exception(error)
                                }
                                ExceptionHandleType.TOAST -> {
                                    val error = response.errorBody()!!.string()
                                    response.context.toast(error)
                                    throw Exception(error)
                                }
                                ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<Void>
                                else -> throw Exception(response.errorBody()!!.string())
                            }
                        }
                        // dealFailed turns the body into a result; isSuccess picks between the
                        // success toast plus finish and the failure toast, which keeps the screen
                        // open for another try.
                        val res = dealFailed(body, handleType)
                        if (res.isSuccess()) {
                            activity.toast("上传成功")
                            activity.finish()
                        } else {
                            activity.toast("上传失败")
                        }
                    }
                }
                builder.show()
            } else {
                // Same request flow as the dialog branch, but the file parameter is sent, so a
                // compressed picture goes with the text.
                val activity = this@SendMomentActivity
                val showLoading = true
                val response = async(POOL) {
                    val call = RemeetService.postMoment(file, content)
                    if (showLoading) {
                        activity.runOnUiThread { activity.showLoading() }
                    }
                    try {
                        val result = call.execute()
                        if (showLoading) {
                            activity.runOnUiThread { activity.dismissLoading() }
                        }
                        result
                    } catch (e: Exception) {
                        if (showLoading) {
                            activity.runOnUiThread { activity.dismissLoading() }
                        }
                        XLog.e(e.toString())
                        // A failed call is reported as an error response with code 499
                        Response.error<RemeetResponse<Void>>(499, ResponseBody.create(null, "error"))
                    }
                }.await()
                val handleType = ExceptionHandleType.LOG
                val body = if (response.isSuccessful) {
                    response.body()
                } else {
                    // A caught exception also lands here as the 499 error response built above,
                    // whose body is the text "error".
                    val error = response.errorBody()!!.string()
                    XLog.i(error)
                    throw Exception(error)
                }
                val res = dealFailed(body, handleType)
                if (res.isSuccess()) {
                    activity.toast("上传成功")
                    activity.finish()
                } else {
                    activity.toast("上传失败")
                }
            }
        }
    }
}
