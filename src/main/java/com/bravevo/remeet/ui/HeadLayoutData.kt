/*
 * Profile fields for a header view; isMan compares sex with User.MAN, so a null sex gives false.
 */
package com.bravevo.remeet.ui

import com.bravevo.remeet.`object`.User

data class HeadLayoutData(
        var nickname:String?,
        var headPath:String?,
        var voiceLength:String?,
        var voicePath:String?,
        var age:Int?,
        var sex:Int?){
        val isMan: Boolean
                get() = sex == User.MAN
}
