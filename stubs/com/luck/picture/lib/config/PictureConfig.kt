// Stand-in for PictureSelector 2.x (com.luck.picture.lib.config): the request code and selection mode.
package com.luck.picture.lib.config

object PictureConfig {
    const val SINGLE = 1
    const val CHOOSE_REQUEST = 188
}
