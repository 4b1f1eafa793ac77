/*
 * Shows the signed-in user's profile wall (nickname, avatar, sex and age badge, voice signature,
 * personal intro and hobby tags) from the shared User object. onViewCreated wires click listeners
 * that open editor screens with request codes, and onActivityCreated then fills the
 * already-inflated views through updateUI. onActivityResult routes the results. Intro text is
 * applied directly. Voice and label results refetch the profile through getUserInfo, which updates
 * User and redraws. A picked avatar is shown, stored in headPath, uploaded and then refetched.
 * Playback state lives in the playVoice flag and audioUtil, and onPause halts both the audio and
 * the dots animation.
 */
package com.bravevo.remeet.modules.main.fragment

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.modules.main.SettingActivity
import com.bravevo.remeet.modules.wall.EditWallIntroduceActivity
import com.bravevo.remeet.modules.wall.VoiceSignatureActivity
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.remeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.`object`.Voice
import com.bravevo.remeet.util.AudioUtil
import com.bravevo.remeet.util.XLog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import java.io.File

import kotlinx.android.synthetic.main.fragment_wall.*

import net.frakbot.jumpingbeans.JumpingBeans

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.toast

class WallFragment : BaseFragment() {
    companion object {
        /**
         * Request codes passed to startActivityForResult and matched in onActivityResult; the
         * private setter lets other classes read them but not change them.
         */
        var REQUEST_PERSONAL_INTRO = 10086
            private set
        var REQUEST_VOICE_SIG = 10087
            private set
        var REQUEST_LABEL = 10088
            private set
    }

    lateinit var userInfo: UserInfo
    var audioUtil = AudioUtil()
    lateinit var rxPermission: RxPermissions
    lateinit var jumpBeans: JumpingBeans
    var tagList: ArrayList<String> = ArrayList()
    /**
     * True from the moment playVoice() starts audio until it is stopped or the completion listener
     * fires; playVoice() uses it to decide between starting and stopping.
     */
    var playVoice = false
    /**
     * Chooses in setTags(String?) whether parsed tags go into User or into the local tagList.
     */
    var isOtherUser = false
    var accept = false
    /**
     * Path of the cropped avatar from the picker, set in onActivityResult and read by uploadPhoto.
     */
    internal var headPath = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_wall, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateUI()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setVoiceTv.setOnClickListener {
            startActivityForResult(Intent(activity, VoiceSignatureActivity::class.java), REQUEST_VOICE_SIG)
        }

        // loadHead later clears this listener, so after updateUI or getUserInfo has drawn the
        // avatar, tapping it no longer opens the picker.
        headRl.setOnClickListener { changeHead() }
        nicknameTv.setOnClickListener(WallFragmentOnViewCreatedClosure3)

        editPersonIntroTv.setOnClickListener {
            val intent = Intent(activity, EditWallIntroduceActivity::class.java)
            intent.putExtra(IntentKey.SIGN, User.personalIntro)
            startActivityForResult(intent, REQUEST_PERSONAL_INTRO)
        }

        editHobbyLabelTv.setOnClickListener(WallFragmentOnViewCreatedClosure5)
        setTv.setOnClickListener { startActivity(Intent(mActivity, SettingActivity::class.java)) }

        // changeHead reads this lateinit field, so it must be set before the avatar can be tapped.
        rxPermission = RxPermissions(activity)

        // Built here so stopJump, which onPause always calls, has an instance even if playback
        // never started; an unset lateinit would throw.
        jumpBeans = JumpingBeans.with(playingTv).appendJumpingDots().build()

        setLabelTv.setOnClickListener(WallFragmentOnViewCreatedClosure7)

        val timer = WallFragmentOnViewCreatedCountDownTimerClosure(500L, 500L)

        setIntroTv.setOnClickListener{
            val intent = Intent(activity, EditWallIntroduceActivity::class.java)
            intent.putExtra(IntentKey.SIGN, User.personalIntro)
            startActivityForResult(intent, REQUEST_PERSONAL_INTRO)
        }

    }

    private fun startJump(){
        // Each start builds a new JumpingBeans on playingTv, replacing the instance that stopJump
        // halted.
        jumpBeans = JumpingBeans.with(playingTv).appendJumpingDots().build()
        playingTv.visibility = View.VISIBLE
    }

    private fun stopJump(){
        jumpBeans.stopJumping()
        // INVISIBLE rather than GONE keeps the label's space, so the surrounding layout does not
        // shift while playback toggles.
        playingTv.visibility = View.INVISIBLE
    }

    override fun onPause() {
        super.onPause()
        stopJump()
        audioUtil.stop()
    }

      fun updateUI(){
          // An empty User.id leaves every view at its layout defaults.
          if(User.id.isNotEmpty()){
              nicknameTv.text = User.nickName

              loadHead()
              setSex(User.sex)

              initVoiceLayout(User.voiceLength)

              initPersonalIntro()
          }
      }


    private fun initPersonalIntro(){
        setPersonalIntro(User.personalIntro)
    }

    /**
     * Runs in asyncUI. It awaits the service call, lets dealFailed handle failures with a toast,
     * copies the reply into User, then redraws name, avatar, sex and voice; intro and tags are not
     * redrawn here.
     */
    private fun getUserInfo() = asyncUI {
        val res = remeetService { getUserInfo() }.await().dealFailed(ExceptionHandleType.TOAST)
        XLog.i(res.data.toString())
        val userInfo = res.data
        User.transformFromService(userInfo)

        nicknameTv.text = userInfo.nickname
        loadHead()
        setSex(User.sex)
        initVoiceLayout(User.voiceLength)
    }

    private fun initVoiceLayout(length: String){
        // "-1" marks a user with no voice signature, so only the record button shows. Otherwise a
        // length such as "12" shows as 12′′ and the voice row becomes clickable.
        if(length == "-1"){
            setVoiceTv.visibility = View.VISIBLE
        }else{
            setVoiceTv.visibility = View.GONE
            voiceRl.visibility = View.VISIBLE
            lastTimeTv.text = "$length\u2032\u2032"
            voiceRl.setOnClickListener(WallFragmentInitVoiceLayoutClosure(this))
        }
    }

    /**
     * Acts as a toggle. The first call plays Voice.getPath(User.audio), shows the dots and sets
     * the flag. The completion callback resets both. A call made while playing stops the audio
     * early and resets the same state.
     */
    fun playVoice(){
        if(!playVoice){
            audioUtil.play(Voice.getPath(User.audio),object : AudioUtil.PlayCompleteListener{
                override fun complete() {
                    playVoice = false
                    stopJump()
                }
            })
            startJump()
            playVoice = true
        }else{
            audioUtil.stop()
            stopJump()
            playVoice = false
        }

    }

    fun stopPlay(){
        // The player is stopped only while playback is flagged.
        if(playVoice){
            audioUtil.stop()
        }
    }


      private fun loadHead(){
          headIv.loadHeadImg()
          // Removing the avatar click here is what disables changeHead after the first draw.
          headRl.setOnClickListener(null)
      }

    private fun setSex(sex: Int?){
          // Any value other than User.MAN, including null, gets the female icon and red badge.
          if(sex == User.MAN){
            sexIv.setImageResource(R.drawable.male)
              sexAgeLayout.setBackgroundResource(R.drawable.bg_age_blue)
        }else {
              sexIv.setImageResource(R.drawable.female)
              sexAgeLayout.setBackgroundResource(R.drawable.bg_age_red)
          }
        // A null age shows nothing; otherwise, for example, 25 becomes "25岁".
        ageTv.text = if(User.age!= null) "${User.age}岁" else ""
    }

    private fun setTags(){
        // The edit prompt shows only while User.tagList is null or empty.
        editHobbyLabelTv.visibility = if(User.tagList != null && User.tagList!!.size != 0) View.GONE else View.VISIBLE
        tagContainer.adapter = object : TagAdapter<String>(User.tagList){
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                val tv = LayoutInflater.from(mActivity!!).inflate(R.layout.item_tag_unenable, parent, false) as TextView
                tv.text = t
                return tv
            }
        }
    }


    private fun setTags(tags: String?){
        XLog.i("WallFragment", "执行到这了")
        // Own tags are stored into User and drawn from User.tagList; otherwise they are parsed
        // into the local tagList only.
        if(!isOtherUser){
            User.setTag(tags)
            XLog.i("WallFragment", "执行到这了")
            editHobbyLabelTv.visibility = if (User.tagList.size != 0) View.GONE else View.VISIBLE
            tagContainer.adapter = object : TagAdapter<String>(User.tagList){
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    val tv = LayoutInflater.from(mActivity!!).inflate(R.layout.item_tag_unenable, parent, false) as TextView
                    tv.text = t
                    return tv
                }
            }
        }else{
            setTag(tags)
            editHobbyLabelTv.visibility = if(tagList.isEmpty()) View.VISIBLE else View.GONE
            tagContainer.adapter = object : TagAdapter<String>(tagList){
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    val tv = LayoutInflater.from(mActivity!!).inflate(R.layout.item_tag_unenable, parent, false) as TextView
                    tv.text = t
                    return tv
                }
            }
        }
    }

    /**
     * Splits a comma list, so "music,film" gives ["music","film"]. Each call assigns a new list. A
     * null or empty argument leaves the previous tagList untouched.
     */
    fun setTag(tags: String?){
        if(!tags.isNullOrEmpty()){
            tagList = ArrayList()
            for(tag in tags!!.split(",")){
                tagList.add(tag)
            }
        }
    }

      private fun setPersonalIntro(intro: String){
        // A blank intro changes nothing, so the edit prompt stays visible. Text hides the prompt
        // and the divider.
        if(!intro.isBlank()){
            introduceTv.visibility = View.VISIBLE
            editPersonIntroTv.visibility = View.GONE
            introduceTv.text = intro
            dividerLayout.visibility = View.INVISIBLE
        }
      }

      fun changeHead(){
        // Both storage permissions are requested together. The subscriber receives one boolean
        // that is true only if all were granted, and the picker opens only then.
        rxPermission.request(android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
            if(!it){
                mActivity?.toast(getString(R.string.no_permission_read))
            }else{
                selectPic()
            }
        }
      }

    private fun selectPic(){
        // Opens the gallery for a single image with no camera option. It forces a square 1:1 crop
        // at 400×400 and compresses the output. The selection returns to onActivityResult under
        // PictureConfig.CHOOSE_REQUEST.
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
                .cropCompressQuality(80)
                .minimumCompressSize(100)
                .cropWH(400,400)
                .withAspectRatio(1,1)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)//是否圆形头像
                .showCropGrid(false)
                .openClickSound(false)
                .previewEggs(true)
                .rotateEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private fun uploadPhoto() = asyncUI {
        // Sends the file at headPath as image/jpeg. The refetch afterwards makes User and the
        // views reflect the server's stored avatar.
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), File(headPath))
        remeetService(true) { uploadImage(requestFile) }.await().dealFailed(ExceptionHandleType.TOAST)
        getUserInfo()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results only log their code.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_PERSONAL_INTRO){
                val intro = data?.getStringExtra(EditWallIntroduceActivity.INTRODUCE)

                // A null or empty intro from the editor keeps the current text.
                if(!intro.isNullOrEmpty()){
                    setPersonalIntro(intro!!)
                }
                return
            }
            if(requestCode == REQUEST_VOICE_SIG){
                // On RESULT_OK the recorder is expected to return data; the path is only logged,
                // and the new signature comes from the refetched profile.
                val path = data!!.getStringExtra(VoiceSignatureActivity.VOICE_PATH)
                getUserInfo()
                XLog.i(TAG, "收到录音回调，文件路径：$path")
                return
            }

            if(requestCode == REQUEST_LABEL){
                XLog.i("收到更改TAG回调")
                getUserInfo()
            }

            if(requestCode == PictureConfig.CHOOSE_REQUEST){
                // Single selection mode means only the first entry is read. Its cutPath is the
                // cropped file, because cropping is enabled in selectPic.
                val pathList = PictureSelector.obtainMultipleResult(data)
                XLog.i("裁剪图片路径：${pathList[0].cutPath}")
                headIv.loadHeadImg(pathList[0].cutPath)
                headPath = pathList[0].cutPath
                uploadPhoto()

            }
            return
        }
        XLog.i(TAG,"resultCode = $resultCode")
    }

    }
