/*
 * A settings screen that marks which profile items are complete and opens an editor for each one.
 * Every time the screen resumes, checkInfo redraws the completion icons from the cached User.
 * Changing the avatar runs as a chain: the gallery picker and cropper, then onActivityResult, then
 * zipHeadImg to compress the image, then uploadPhoto. After a successful upload, or after the name
 * and age editor returns OK, getUserInfo reloads the profile from the server, redraws the icons
 * and posts UpdateHeadImgAndSign.
 */
package com.bravevo.remeet.modules.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.SDPath
import com.bravevo.remeet.extension.hasAudioSign
import com.bravevo.remeet.extension.hasHeadImg
import com.bravevo.remeet.extension.hasNameAge
import com.bravevo.remeet.extension.hasQuickQuestion
import com.bravevo.remeet.extension.hasTextSign
import com.bravevo.remeet.modules.event.UpdateHeadImgAndSign
import com.bravevo.remeet.modules.register.EditInfoActivity
import com.bravevo.remeet.modules.register.QuickQuestionActivity
import com.bravevo.remeet.modules.wall.EditWallIntroduceActivity
import com.bravevo.remeet.modules.wall.VoiceSignatureActivity
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.result
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.util.XLog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import java.io.File

import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.experimental.async

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.coroutines.experimental.POOL

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class SettingActivity : BaseActivity() {
    private val TAG = "SettingActivity"
    /**
     * Request code that onActivityResult uses to tell the name and age editor apart from
     * PictureConfig.CHOOSE_REQUEST. If the two values were equal, the when would always take the
     * picture branch.
     */
    private val EDIT_INFO_REQUEST=1001
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
    }
    private fun initView() {
        backBtn.setOnClickListener {
            finish()
        }
        // These three editors are not started for a result. Their changes still appear because
        // onResume runs checkInfo again when the user comes back.
        setTextSignRl.setOnClickListener {
            startActivity<EditWallIntroduceActivity>()
        }
        setAudioSignRl.setOnClickListener {
            startActivity<VoiceSignatureActivity>()
        }
        setQuestionRl.setOnClickListener {
            startActivity<QuickQuestionActivity>()
        }
        setHeadRl.setOnClickListener {
            // Single selection with cropping enabled, so the result carries a cutPath for the
            // cropped image. onActivityResult reads that path.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)
                    .imageSpanCount(3)
                    .previewImage(true)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5f)
                    .enableCrop(true)
                    .compress(true)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false)
                    .showCropGrid(false)
                    .openClickSound(false)
                    .previewEggs(true)
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .rotateEnabled(true) // 裁剪是否可旋转图片
                    .forResult(PictureConfig.CHOOSE_REQUEST)

        }
        setNameAgeRl.setOnClickListener {
           // Started for a result so that a RESULT_OK return triggers a fresh getUserInfo.
           startActivityForResult(Intent(this,EditInfoActivity::class.java),EDIT_INFO_REQUEST)
        }
    }

    /**
     * The icons are refreshed here rather than in onCreate so that they update after the user
     * returns from any editor.
     */
    override fun onResume() {
        super.onResume()
        checkInfo()
    }

    /**
     * 检查基本信息状态
     */
    private fun checkInfo() {
        // Each of the five items follows the same rule: the ok icon when the User check passes,
        // the arrow icon otherwise.
        if (User.hasTextSign()) {
            setTextSignIv.setImageResource(R.drawable.ok_setting)
        } else {
            setTextSignIv.setImageResource(R.drawable.arrow_setting)
        }
        if (User.hasAudioSign()) {
            setAudioSignIv.setImageResource(R.drawable.ok_setting)
        } else {
            setAudioSignIv.setImageResource(R.drawable.arrow_setting)
        }
        if (User.hasQuickQuestion()) {
            setQuestionIv.setImageResource(R.drawable.ok_setting)
        } else {
            setQuestionIv.setImageResource(R.drawable.arrow_setting)
        }
        if (User.hasHeadImg()) {
            setHeadIv.setImageResource(R.drawable.ok_setting)
        } else {
            setHeadIv.setImageResource(R.drawable.arrow_setting)
        }
        if (User.hasNameAge()) {
            setNameAgeIv.setImageResource(R.drawable.ok_setting)
        } else {
            setNameAgeIv.setImageResource(R.drawable.arrow_setting)
        }
        // When User.changeSex is true, the label offers only the nickname; otherwise it offers
        // nickname and gender.
        if(User.changeSex){
            setAgeSexTv.text = "设置昵称"
        }
        else{
            setAgeSexTv.text = "设置昵称和性别"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, such as a cancelled picker, are ignored.
        if(resultCode== Activity.RESULT_OK){
            when(requestCode){
                PictureConfig.CHOOSE_REQUEST->{
                    //头像图片回调
                    val localPath = PictureSelector.obtainMultipleResult(data)[0].cutPath
                    zipHeadImg(localPath)
                }
                EDIT_INFO_REQUEST->{
                    //更新昵称回调
                    getUserInfo()
                }
            }
        }
    }

    /**
     * 上传图片
     */
    private fun uploadPhoto(file: File?) =asyncUI{
        // asyncUI runs this body on the UI side, so toast and checkInfo can touch views directly.
        XLog.i(TAG,"开始上传图片")
        // A null file from the compressor ends the upload without sending any request.
        if(file==null){
            return@asyncUI
        }
        val requestFile=RequestBody.create(MediaType.parse("image/jpeg"),file)
        // The network call runs on POOL, and await resumes here once the response arrives.
        val response=async(POOL){PhotoUploadRequest(this@SettingActivity,true,requestFile).execute()}.await()
        // Failures are shown to the user as toasts.
        val res=response.result(ExceptionHandleType.TOAST).dealFailed(ExceptionHandleType.TOAST)
        if(res.isSuccess){
            toast("头像更改成功")
            // Reloading the profile updates the avatar icon, and User.updateTag is set after a
            // successful change.
            getUserInfo()
            User.updateTag=true
        }
        // The file is deleted for both successful and unsuccessful results.
        file.delete()
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo()=asyncUI{
        // remeetService(false) fetches the profile. Result errors are only logged, but dealFailed
        // shows failures as a toast.
        val response=async(POOL){UserInfoRequest(this@SettingActivity,false).execute()}.await()
        val res=response.result(ExceptionHandleType.LOG).dealFailed(ExceptionHandleType.TOAST)
        XLog.i(res.data.toString())
        // The cached User is overwritten first so that checkInfo and the event's receivers read
        // the new values.
        User.transformFromService(res.data)
        checkInfo()
        EventBus.getDefault().post(UpdateHeadImgAndSign())
    }

    /**
     * 压缩图片
     */
    private fun zipHeadImg(path: String) {
        // Luban skips compression for files under 100 KB and writes its output to SDPath.
        // onSuccess hands the file to uploadPhoto.
        Luban.with(this)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(SDPath)
                .setCompressListener(object:OnCompressListener{
                    override fun onSuccess(file: File?) {
                        uploadPhoto(file)
                    }

                    override fun onStart() {

                    }

                    // On a compression error, the stack trace is printed and a toast is shown, and
                    // no upload takes place.
                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                        toast("压缩图片出错，请选取正确的图片")
                    }

                }).launch()
    }
}
