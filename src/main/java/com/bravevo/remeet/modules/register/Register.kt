/*
 * Holds the user's name, sex and age as shared, mutable global values.
 */
package com.bravevo.remeet.modules.register

object Register {
    /**
     * 用户姓名
     */
    var NAME: String = ""

    /**
     * 用户性别
     */
    var SEX: Int = 0
    /**
     * 用户年龄
     */
    var AGE: Int = 0
}
