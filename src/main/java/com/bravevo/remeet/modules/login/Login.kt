package com.bravevo.remeet.modules.login

/**
 * 登录流程中的公共属性
 */
object Login  {
    /**
     * 验证类型
     */
    var TYPE = 0
    /**
     * 手机号码
     */
    var MOBILE = ""
    /**
     * 验证码
     */
    var CODE = ""

}
