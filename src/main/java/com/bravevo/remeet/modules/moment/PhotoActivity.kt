/*
 * Shows one image full screen in a PhotoView and closes when tapped. The image path comes from the
 * launching intent, and a null or empty path leaves the view blank. Taps on either the root layout
 * or the photo go through click.
 */
package com.bravevo.remeet.modules.moment

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.extension.support5
import com.bravevo.remeet.`object`.IntentKey

class PhotoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        val path = intent.getStringExtra(IntentKey.IMAGE_PATH)
        if(!path.isNullOrEmpty()) Glide.with(this).load(path).into(findViewById<PhotoView>(R.id.photoPv))
        findViewById<RelativeLayout>(R.id.rootRl).setOnClickListener(this::click)
        findViewById<PhotoView>(R.id.photoPv).setOnClickListener(this::click)
    }

    /**
     * Taps outside the photo always call finish directly, while taps on the photo hand both
     * finishAfterTransition and finish to support5.
     */
    private fun click(v:View){
        when (v.id) {
            R.id.rootRl->finish()
            R.id.photoPv->support5(::finishAfterTransition,::finish)
        }
    }
}
