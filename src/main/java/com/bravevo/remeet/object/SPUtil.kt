/*
 * Reads typed values from a named SharedPreferences file, defaulting to User.USER_SP. Each getter
 * returns the supplied default when the key is absent.
 */
package com.bravevo.remeet.`object`

import android.content.Context
import android.content.SharedPreferences

/**
 * 读取sharedpreference文件
 */
object SPUtil {

    // 使用默认SP_NAME
    fun getBoolean(key: String, def:Boolean = false, spname:String = User.USER_SP):Boolean = getSp(spname).getBoolean(key, def)
    /**
     * The numeric getters default to -1 (or -1f), so callers should treat -1 as "not set".
     */
    fun getInt(key: String, def:Int= -1, spname:String =User.USER_SP):Int = getSp(spname).getInt(key, def)
    fun getFloat(key: String, def:Float= -1f, spname:String = User.USER_SP):Float = getSp(spname).getFloat(key, def)
    fun getLong(key: String, def:Long= -1, spname:String = User.USER_SP):Long = getSp(spname).getLong(key, def)
    fun getString(key: String, def:String= "", spname:String =  User.USER_SP):String = getSp(spname).getString(key, def)

    // 获取sharedPreference
    private fun getSp(spname:String):SharedPreferences = Global.application.getSharedPreferences(spname, Context.MODE_PRIVATE)



}
