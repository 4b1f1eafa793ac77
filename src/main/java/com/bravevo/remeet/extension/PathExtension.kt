package com.bravevo.remeet.extension

//图片压缩输出目录
val SDPath: String
    get() = getSDPath()

//保存分享图片的目录
val appImgPath: String
    get() = getSDPath() + "/remeet/image/"
