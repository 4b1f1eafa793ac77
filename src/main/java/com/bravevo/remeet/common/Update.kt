package com.bravevo.remeet.common

//升级信息
data class Update(
    val needUpdate: Int, //是否升级
    val updateUrl: String, //下载地址
    val versionId: Int, //内部版本号
    val versionName: String, //显示的版本号
    val platformId: String, //平台ID
    val md5: String, //MD5
    val updateContent: String, //更新内容
    val needUpdate3G: String//是否仅wifi下载强制标志(0:否, 1：是)
) {
    //是否需要下载标志
    var downloadFlag: Boolean = false
        get() = 1 == needUpdate

    //是否需要仅wifi情况下下载标志
    var download3GFlag: Boolean = false
        get() = "1" == needUpdate3G

}
