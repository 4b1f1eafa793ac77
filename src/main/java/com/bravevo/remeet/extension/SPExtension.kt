/*
 * Reads and writes string and int values in private SharedPreferences, by default the User.USER_SP
 * file. The put functions commit synchronously and return the SharedPreferences object, not the
 * result of the commit.
 */
package com.bravevo.remeet.extension

import android.content.Context
import com.bravevo.remeet.`object`.User

fun Context.putStringValue(key:String, value:String, spname:String = User.USER_SP) =
        getSharedPreferences(spname, Context.MODE_PRIVATE)
            .apply {
                edit().putString(key, value).commit()
            }

fun Context.putIntValue(key:String, value:Int, spname:String = User.USER_SP) =
        getSharedPreferences(spname, Context.MODE_PRIVATE)
            .apply {
                edit().putInt(key, value).commit()
            }

/**
 * Returns -1 for an absent key unless another default is given.
 */
fun Context.getIntValue(key:String, defaultValue:Int = -1, spname:String = User.USER_SP):Int {
    return getSharedPreferences(spname, Context.MODE_PRIVATE).getInt(key, defaultValue)

}

/**
 * Returns defaultValue, an empty string unless another is passed, when the key is absent.
 */
fun Context.getStringValue(key: String, defaultValue: String = "", spname:String = User.USER_SP) =
        getSharedPreferences(spname, Context.MODE_PRIVATE).getString(key, defaultValue)
