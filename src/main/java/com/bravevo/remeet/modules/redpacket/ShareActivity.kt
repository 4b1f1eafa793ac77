/*
 * Renders a share card from User fields and snapshots the card view imageRl to a JPEG under
 * appImgPath once storage permissions are granted. The image is then either registered in the
 * gallery or shared to QQ through the Tencent SDK. imagePath is the shared state: it is set once a
 * file is written, and the share button uses it to decide whether a snapshot must be taken first.
 * shareListener receives the QQ result both from shareToQQ and from onActivityResult, and closes
 * the screen on success.
 */
package com.bravevo.remeet.modules.redpacket

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.appImgPath
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.connect.share.QQShare
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.activity_share.*
import org.jetbrains.anko.toast

class ShareActivity : BaseActivity() {
    /**
     * Null until saveImage writes a file; each later save replaces it with the newest file's path.
     */
    var imagePath: String? = null
    lateinit var rxPermission: RxPermissions
    private val shareListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            XLog.i("Share", "分享成功")
            finish()
        }

        override fun onCancel() {
            toast("取消分享")
            XLog.i("Share", "分享取消")
        }

        override fun onError(error: UiError?) {
            XLog.i("Share", "分享错误")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        rxPermission = RxPermissions(this)
        initView()
        initEvent()
    }

    private fun initView() {
        nicknameTv.text = User.nickName
        headIv.loadHeadImg()
        sexLab.setMan(User.isMan())
        sexLab.setAge(User.age)
        cityLab.setCity(User.locateCity)
        inviteCodeTv.text = User.shareCode
        if(User.isMan())
            tv1.text = "邀你来Remeet撩小姐姐"
        else
            tv1.text = "邀你来Remeet撩小哥哥"

    }

    private fun initEvent() {
        saveBtn.setOnClickListener { saveImage() }
        shareBtn.setOnClickListener { if(imagePath ==null) saveImage(false) else shareToQQ() }
    }

    private fun saveImage(justSave: Boolean = true){
        showLoading()
        imageRl.isDrawingCacheEnabled = true
        imageRl.buildDrawingCache(true)
        // A copy: disabling the cache below recycles its bitmap, maybe before the permission answer.
        val bmp = imageRl.drawingCache?.copy(Bitmap.Config.ARGB_8888, false)
        // drawingCache is null when the cache cannot be built, and in that case nothing is saved
        // or shared.
        bmp?.let {
            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe({ granted: Boolean? ->
                        if (granted!!) {
                            saveImage(bmp, justSave)
                        } else {
                            toast("您拒绝了读写权限，无法保存图片，请手动打开！")
                        }
                    })
        }
        dismissLoading()
        imageRl.isDrawingCacheEnabled = false
    }

    private fun saveImage(bitmap: Bitmap, justSave: Boolean = true) {
        // When external storage is not mounted, the method returns without writing anything and
        // leaves imagePath unchanged.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            var dir = File(appImgPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // The name comes from the current time in milliseconds, so each save makes a new file
            // rather than replacing the previous one.
            var img = File(appImgPath, "${System.currentTimeMillis()}.jpg")
            var absolutePath: String = img.absolutePath
            XLog.i("ShareActivity", absolutePath)
            if (!img.exists()) {
                img.createNewFile()
            }

            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(img)
                // Quality 100 gives the highest JPEG quality. imagePath is set only after flush
                // returns without throwing, so an exception keeps the earlier path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
                imagePath = img.absolutePath
                if(justSave) {
                    toast("已为您保存到${img.absolutePath}")
                    saveImageToGallery(this, img)
                }else{
                    shareToQQ()
                }
            } catch (e: Exception) {
                e.printStackTrace();
            } finally {
                out?.close()
            }
        }
    }

    private fun saveImageToGallery(context: Context, file: File) {
        MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, file.name, null)
        this.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath")))
    }

    /**
     * Returns silently while no image has been written. Otherwise it creates a Tencent instance
     * with the app id from resources and shares the local file.
     */
    private fun shareToQQ() {
        if(imagePath == null)
            return
        val tencent = Tencent.createInstance(resources.getString(R.string.tencent_app_id), this)
        val params = Bundle()
        // 分享纯图片到QQ
        params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        params.putString("imageLocalUrl", imagePath)
        tencent.shareToQQ(this, params, shareListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener)

        // Besides the general onActivityResultData call, results with requestCode 10100 and
        // resultCode 10103 are also passed to handleResultData with the same listener.
        if (requestCode == 10100) {
            if (resultCode == 10103) {
                Tencent.handleResultData(data, shareListener)
            }
        }
    }
}
