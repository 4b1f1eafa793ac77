// Stand-in for PictureSelector 2.x (com.luck.picture.lib): the picker options (one image; the crop is a plain copy,
// no compression here); forResult opens the system image picker.
package com.luck.picture.lib

import android.content.Intent

/**
 * Each option setter ignores its argument and returns the same model, unlike PictureSelector,
 * where these options set up its picker; forResult opens the system picker, not the library's own
 * picker screen.
 */
class PictureSelectionModel internal constructor(private val selector: PictureSelector) {
    fun selectionMode(mode: Int) = this
    fun imageSpanCount(count: Int) = this
    fun previewImage(enable: Boolean) = this
    fun isCamera(enable: Boolean) = this
    fun isZoomAnim(enable: Boolean) = this
    fun sizeMultiplier(multiplier: Float) = this
    fun enableCrop(enable: Boolean) = this
    fun compress(enable: Boolean) = this
    fun freeStyleCropEnabled(enable: Boolean) = this
    fun circleDimmedLayer(enable: Boolean) = this
    fun showCropGrid(enable: Boolean) = this
    fun openClickSound(enable: Boolean) = this
    fun previewEggs(enable: Boolean) = this
    fun minimumCompressSize(sizeKb: Int) = this
    fun rotateEnabled(enable: Boolean) = this
    fun cropCompressQuality(quality: Int) = this
    fun cropWH(width: Int, height: Int) = this
    fun withAspectRatio(x: Int, y: Int) = this

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
        selector.startForResult(intent, requestCode)
    }
}
