/*
 * A bottom-style options popup that inflates one menu layout and sends each tapped entry to its
 * destination. The voice signature screen and the image picker are both started from the host
 * fragment, so their results return to that fragment's onActivityResult. The edit info screen is
 * opened with no result, and the personal intro entry only shows a toast. The fragment is a
 * lateinit field, so initFragment must be called before any entry is tapped. The stored
 * changeAlready flag decides at inflate time whether the edit info entry is shown.
 */
package com.bravevo.remeet.ui

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.modules.main.fragment.WallFragment
import com.bravevo.remeet.modules.register.EditInfoActivity
import com.bravevo.remeet.modules.wall.VoiceSignatureActivity
import com.bravevo.remeet.`object`.SPUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import org.jetbrains.anko.toast

import razerdp.basepopup.BasePopupWindow

class Setpop(val activity: Activity) : BasePopupWindow(activity) {
    lateinit var root: View
    lateinit var dissmissTv: TextView
    lateinit var personalIntroTv: TextView
    lateinit var setTagTv: TextView
    lateinit var setVoiceTv: TextView
    lateinit var setHeadImgTv: TextView
    lateinit var editInfoTv: TextView
    /**
     * Read once from SPUtil when the popup is constructed, so later changes to the stored flag are
     * not seen by this instance.
     */
    var changeAlready =SPUtil.getBoolean("changeAlready")

    private lateinit var fragment: Fragment
    /**
     * Must run before the popup is used, because the voice, image and edit handlers all read this
     * field. It is the fragment, not the activity, that receives the request codes.
     */
    fun initFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    override fun onCreatePopupView(): View {
        val inflate = View.inflate(context, R.layout.layout_sel_pic, null)
        root = inflate.findViewById(R.id.root)
        dissmissTv = inflate.findViewById(R.id.dismissTv)
        personalIntroTv = inflate.findViewById(R.id.personalIntroTv)
        setTagTv = inflate.findViewById(R.id.setTagTv)
        setVoiceTv = inflate.findViewById(R.id.setVoiceTv)
        setHeadImgTv = inflate.findViewById(R.id.setHeadImgTv)
        editInfoTv = inflate.findViewById(R.id.editInfoTv)

        dissmissTv.setOnClickListener { dismiss() }
        personalIntroTv.setOnClickListener {
            context.toast("设置个人介绍")
            dismiss()
        }
        setTagTv.setOnClickListener {
        }

        setVoiceTv.setOnClickListener {
            // The result reaches the fragment under WallFragment.REQUEST_VOICE_SIG, so the
            // fragment must handle that code.
            fragment.startActivityForResult(Intent(activity, VoiceSignatureActivity::class.java), WallFragment.REQUEST_VOICE_SIG)
            dismiss()
        }
        setHeadImgTv.setOnClickListener {
            // Created from the fragment, so the picked image comes back to it under
            // PictureConfig.CHOOSE_REQUEST. It allows a single image from the gallery only, with
            // no camera, and then crops and compresses it.
            PictureSelector.create(fragment)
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
                    .minimumCompressSize(100)
                    .rotateEnabled(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)

            dismiss()
        }

        editInfoTv.setOnClickListener {
            fragment.startActivity(Intent(context, EditInfoActivity::class.java))
            dismiss()
        }
        // Once changeAlready is true, the edit info entry is removed from the layout and the tag
        // entry gets the rounded-corner background instead.
        if (changeAlready){
            editInfoTv.visibility=View.GONE
            setTagTv.setBackgroundResource(R.drawable.sel_pop_item_corner)
        }


        return inflate
    }

    /**
     * The whole inflated root is handed to the base class as the area whose taps dismiss the
     * popup.
     */
    override fun getClickToDismissView(): View {
        return root
    }

    /**
     * Returning null from these overrides means no custom show animation is supplied.
     */
    override fun initAnimaView(): View? {
        return null
    }

    override fun getShowAnimation(): Animation? {
        return null
    }

    override fun initShowAnimation(): Animation? {
        return null
    }

}
