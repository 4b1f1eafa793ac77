package com.bravevo.remeet.common

//动态
data class MomentMember(
    val memberId: String,       //用户id
    val momentText: String,     //显示内容
    val timestamp: String,
    val momentImageList: MutableList<Resource> //图片列表
) {

}
