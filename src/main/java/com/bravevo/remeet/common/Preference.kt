/*
 * Backs a delegated property with a SharedPreferences entry whose key is name, stored in the file
 * spname. Reads choose the getter by the runtime type of default. The key "id" is the exception:
 * it is read as a String, falling back to an Int turned into text. Writes choose the putter by the
 * value's runtime type and commit synchronously. Only Long, String, Float, Int and Boolean are
 * handled, and other types throw IllegalArgumentException.
 */
package com.bravevo.remeet.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.bravevo.remeet.`object`.User
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * spname defaults to User.USER_SP, so instances that omit it share one preferences file.
 */
class Preference<T>(
        val context: Application,
        val name: String?,
        val default: T,
        val spname: String = User.USER_SP
) : ReadWriteProperty<Any?, T> {

    val prefs: SharedPreferences
        get() = context.getSharedPreferences(spname, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        var res: Any = if (name == "id") {
            //id 可能以 Int 保存，此时转成 String 返回
            try {
                prefs.getString(name, "")
            } catch (e: ClassCastException) {
                // This runs when "id" is stored as an Int, so a stored 42 comes back as "42".
                prefs.getInt(name, -1).toString()
            }
        } else {
            when (default) {
                is Long -> prefs.getLong(name, default)
                is String -> prefs.getString(name, default)
                is Float -> prefs.getFloat(name, default)
                is Int -> prefs.getInt(name, default)
                is Boolean -> prefs.getBoolean(name, default)
                else -> throw IllegalArgumentException("This type can't be saved into Preferences")
            }
        }
        return res as T
    }

    @SuppressLint("CommitPrefEdits")
    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        var editor = when (value) {
            is Long -> prefs.edit().putLong(name, value)
            is String -> prefs.edit().putString(name, value)
            is Float -> prefs.edit().putFloat(name, value)
            is Int -> prefs.edit().putInt(name, value)
            is Boolean -> prefs.edit().putBoolean(name, value)
            else -> throw IllegalArgumentException("This type can't be saved into Preferences")
        }
        // commit() writes to disk synchronously on the calling thread before returning.
        editor.commit()
    }
}
