/*
 * Loads images into ImageViews with Glide and opens a full-size photo screen. loadHeadImg decodes
 * the image as a bitmap and shows it as a circular drawable, with a default photo while loading
 * and on error. lookBigImg passes the path to PhotoActivity as an intent extra.
 */
package com.bravevo.remeet.extension

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bravevo.remeet.GlideApp
import com.bravevo.remeet.R
import com.bravevo.remeet.modules.moment.PhotoActivity
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.User

/**
 * The path defaults to the current User.headImg.
 */
fun ImageView.loadHeadImg(path:String? = User.headImg, id:Int = -1) {
    GlideApp.with(context)
            .asBitmap()
            .placeholder(R.drawable.photo_default)
            .error(R.drawable.photo_default)
            .load(path)
            .into(object : BitmapImageViewTarget(this) {
                // Overrides how the decoded bitmap is set, so it appears clipped to a circle
                // instead of as it was loaded.
                override fun setResource(resource: Bitmap?) {
                    val circular = RoundedBitmapDrawableFactory.create(resources, resource)
                    circular.isCircular = true
                    setImageDrawable(circular)
                }
            })
}

fun ImageView.lookBigImg(activity: Activity, path:String?) {
    // A null path opens nothing.
    if (path != null) {
        val intent = Intent(activity, PhotoActivity::class.java)
        intent.putExtra(IntentKey.IMAGE_PATH, path)
        // On API 21 and up, this view is paired with the transition name photoImg; older versions
        // start the screen without an animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, this, "photoImg").toBundle())
        } else {
            activity.startActivity(intent)
        }

    }
}

fun ImageView.loadUrl(path:String) {
    // Loads the image plainly, with no placeholder and no rounding.
    Glide.with(this).asBitmap().load(path).into(this)
}
