// Stand-in for PictureSelector 2.x (com.luck.picture.lib.config): the kinds of media to pick.
package com.luck.picture.lib.config

object PictureMimeType {
    @JvmStatic
    fun ofImage() = 1
}
