// Stand-in for PictureSelector 2.x (com.luck.picture.lib.entity): one picked file.
package com.luck.picture.lib.entity

/** [cutPath] is where the picture ends up after the crop, a file of its own beside the picked [path]. */
class LocalMedia(val path: String, val cutPath: String)
