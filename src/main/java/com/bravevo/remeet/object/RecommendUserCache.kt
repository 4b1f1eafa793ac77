/*
 * Holds today's recommended users in memory and keeps a time-stamped JSON copy in app storage
 * under the key "cachedUsers". putToDisk wraps a list with the current time in CachedUsers and
 * serializes it with Gson. readFromDisk parses it back, and the users getter treats a copy older
 * than one day as an empty list.
 */
package com.bravevo.remeet.`object`

import com.google.gson.Gson
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.getStringValue
import com.bravevo.remeet.extension.putStringValue
import com.bravevo.remeet.util.XLog

import java.io.Serializable

/**
 * 缓存今日推荐对象
 */
object RecommendUserCache {
    var users = mutableListOf<User>()
    // 用户列表大小
    var size: Int = 0
    get() = users.size
    set(value) { field = value }
    // 移除当前用户
    fun remove(user: User) {
        // Matching uses User.equals, and only the first equal element is removed.
        users.remove(user)
    }

    // 用户缓存
    class CachedUsers(val time:Long, users:List<User>):Serializable{
        /**
         * The age check runs on every read: saved 25 hours ago gives 90,000,000 ms, above
         * 86,400,000, so the getter returns an empty list.
         */
        val users = users
            get() =
                if (System.currentTimeMillis() - this.time > ONE_DAY) mutableListOf()
                else
                    field
        /**
         * One day in milliseconds (86,400,000); as a non-transient field it is also written to and
         * read back from the JSON.
         */
        private val ONE_DAY = 24*60*60*1000
    }

    // 将用户列表以JSON写入缓存
    private fun putToDisk(users: List<User>) {
        try {
            val json = CachedUsers(System.currentTimeMillis(), users)
            // Gson reads fields directly, not the getter, so the stored list is written whatever
            // its age.
            val jsonString = Gson().toJson(json)
            Global.application.putStringValue("cachedUsers", jsonString)
        } catch (e: Exception) {
            XLog.e(e.toString())
        }
    }


    // 反序列化缓存
    private fun readFromDisk(): List<User>? {
        var cachedUser:List<User>? = null
        try {
            // A missing key falls back to "{}", which parses to time 0, so the users getter
            // returns an empty list.
            val cachedJson = Global.application.getStringValue("cachedUsers", "{}")
            val gson = Gson()
            var cachedUsers = gson.fromJson(cachedJson, CachedUsers::class.java)
            if (cachedUsers != null && cachedUsers.users != null) { cachedUser = cachedUsers.users }
            else { cachedUser = mutableListOf()}
            return cachedUser
        } catch (e:Exception) {
            // On a parse or read failure the method returns null rather than an empty list.
            e.printStackTrace()
        }
        return cachedUser
    }


}
