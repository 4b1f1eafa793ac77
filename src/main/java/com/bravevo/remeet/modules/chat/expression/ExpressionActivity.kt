/*
 * Shows the user's sticker expressions in a three-column grid and lets them send one to the
 * current chat peer or add a new one from the gallery. The grid starts from the list cached in
 * User.expressions, and the list is fetched from the server only when that cache is empty. Grid
 * position 0 is the "add" cell and opens the picture selector. The chosen, cropped image comes
 * back through onActivityResult, is compressed by Luban, and is then posted by uploadImg. Any
 * other position sends that sticker as an "expression_message" and closes the screen.
 */
package com.bravevo.remeet.modules.chat.expression

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.MatchStickers
import com.bravevo.remeet.common.NullObject
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.SDPath
import com.bravevo.remeet.modules.chat.adapter.ExpressionAdapter
import com.bravevo.remeet.modules.connection.ChatFlow
import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import java.io.File

import okhttp3.ResponseBody

import org.jetbrains.anko.toast
import org.jetbrains.anko.coroutines.experimental.bg

import retrofit2.Response

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ExpressionActivity : BaseActivity() {

    val TAG = "ExpressionActivity"

    val adapter = ExpressionAdapter()
    /**
     * Read once when the activity is built; the refresh below clears and refills User.expressions
     * in place, so the grid shows new items only while that property still returns this same list.
     */
    var expressionList = User.expressions


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_expression)

        initView()
        initEvent()
    }

    private fun initView() {
        // The adapter is given the activity before it is attached, and its data is set before the
        // empty check so a cached list appears at once.
        adapter.initActivity(this@ExpressionActivity)
        findViewById<RecyclerView>(R.id.expressionRv).adapter = adapter
        findViewById<RecyclerView>(R.id.expressionRv).layoutManager = GridLayoutManager(this, 3)

        XLog.i(TAG, "size = ${expressionList.size}")
        adapter.setData(expressionList)
        XLog.i(TAG, "itemCount = ${adapter.itemCount}")

        // A non-empty cache is trusted as is; only an empty one triggers a network fetch.
        if (expressionList.size == 0) {
            asyncUI {
                // The fetch runs without a loading dialog, so the grid simply fills in when data
                // arrives.
                val withLoading = false
                val response = bg {
                    val call = RemeetService.getExpressions(NullObject())
                    if (withLoading) runOnUiThread { showLoading() }
                    try {
                        val result = call.execute()
                        if (withLoading) runOnUiThread { dismissLoading() }
                        result
                    } catch (e: Exception) {
                        if (withLoading) runOnUiThread { dismissLoading() }
                        XLog.e(e.toString())
                        // a failed call is turned into a local 499 error response
                        Response.error<RemeetResponse<MatchStickers>>(499, ResponseBody.create(null, "error"))
                    }
                }.await()

                val handleType = ExceptionHandleType.LOG
                // Under LOG handling, a failed response (including the local 499) is logged and
                // then thrown, so the cache update below is never reached.
                val body = if (response.isSuccessful) {
                    response.body()
                } else {
                    when (handleType) {
                        ExceptionHandleType.LOG -> {
                            XLog.i(response.errorBody().string())
                            throw Exception(response.errorBody().string())
                        }
                        ExceptionHandleType.TOAST -> {
                            response.context.toast(response.errorBody().string())
                            throw Exception(response.errorBody().string())
                        }
                        ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<MatchStickers>
                        else -> throw Exception(response.errorBody().string())
                    }
                }

                // Only a successful result with at least one sticker replaces the cache; an empty
                // list from the server leaves the grid as it was.
                val res = body.dealFailed(handleType)
                if (res.isSuccess && res.data.matchStickerList.isNotEmpty()) {
                    // Clearing before addAll keeps the cache from holding duplicates when the
                    // server list is copied in.
                    User.expressions.clear()
                    User.expressions.addAll(res.data.matchStickerList)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initEvent() {
        adapter.itemClick = {
            when (it) {
                // Stickers are shifted by one because cell 0 is the picker; for example, position
                // 3 maps to expressionList[2].
                0 -> selectPic()
                else -> {
                    // Positions past the end of the list are ignored instead of indexing out of
                    // range.
                    if (it - 1 < expressionList.size) {
                        // With no peer in the session, "-1" is used as the target id.
                        val memberId = SingleConnectSession.user?.memberId ?: "-1"
                        ChatFlow.sendChattingMessageTo(memberId, expressionList[it - 1].toJson(), "expression_message")

                        finish()
                    }
                }
            }
        }

        findViewById<Button>(R.id.backBtn).setOnClickListener {
            finish()
        }
    }

    fun selectPic() {
        // Single image, with optional camera capture, free-style crop and library-side compression
        // of files of 100 KB and above; the result arrives in onActivityResult under
        // CHOOSE_REQUEST.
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
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .rotateEnabled(true)
            .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks fall through silently; only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片、视频、音频选择结果回调
                    val pathList = PictureSelector.obtainMultipleResult(data)
                    if (pathList.size > 0) {
                        // Cropping is enabled in selectPic, so cutPath is taken as the cropped
                        // file's location; only the first selected item is used.
                        val path = pathList[0].cutPath
                        zipImg(path)
                    }else{
                        toast("选取图片出错！")
                    }
                }
            }
        }
    }

    private fun zipImg(path: String) {

        // Luban leaves files under 100 KB uncompressed, writes output to SDPath and hands the
        // result file to uploadImg on success.
        Luban.with(this)
            .load(path)
            .ignoreBy(100)
            .setTargetDir(SDPath)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    uploadImg(file)
                }

                override fun onError(e: Throwable?) {
                    e?.printStackTrace()
                    toast("压缩图片出错，请选取正确的图片")
                }

            }).launch()
    }

    /**
     * Uploads the compressed file, saves it as a sticker, sends it to the chat peer and finishes;
     * the steps live in ExpressionActivityUploadImgClosure.
     */
    private fun uploadImg(file: File?) = asyncUI(block = ExpressionActivityUploadImgClosure(this, file))
}
