/*
 * Holds the current user's profile and session state. Most fields delegate to Preference, so each
 * read or write goes through persisted storage under the given key and default; tagList,
 * voiceLength, audio, friendCityMap, expressions and the IM flags live only in memory and reset
 * with the process. transformFromService copies a server UserInfo into these fields, while clear
 * and clearImAccount reset session data. Login and IM checks test that their token and account
 * fields are non-empty.
 */
package com.bravevo.remeet.`object`

import android.annotation.SuppressLint
import com.bravevo.remeet.common.Preference
import com.bravevo.remeet.common.UserInfo
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.getQuestions
import com.bravevo.remeet.extension.putIntValue
import com.bravevo.remeet.modules.chat.expression.ExpressionData
import com.bravevo.remeet.util.XLog
import com.netease.nim.uikit.conf.FirstConf
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.coroutines.experimental.POOL

@SuppressLint("StaticFieldLeak")
object User {
    val MAN = 0
    val WOMAN = 1
    //  纯静态的单例-kotlin使用object修饰后,单例都是懒加载,相当于饿汉模式的一种变体

    var matchWait     by Preference(Global.application, "matchWait", 6f)

    /**
     * hasLogin needs both this and id to be non-empty.
     */
    var TOKEN    by Preference(Global.application, "token", "")
    var autoPair by Preference(Global.application, "autoPair", false)
    var showAutoPairTip by Preference(Global.application, "showAutoPairTip",false)
    var nickName: String? by Preference<String?>(Global.application, "nickname", "")
    var headImg  by Preference(Global.application, "headimg", "")
    var id       by Preference(Global.application, "id", "")
    var personalIntro by Preference(Global.application, "idpersonalIntro", "")
    var audioLength by Preference(Global.application,"audioLength",0L) //  毫秒单位
    var tagList = ArrayList<String>()
    var sex by Preference(Global.application, "sex", MAN)
    /**
     * "-1" marks "no voice"; isVoiceExist compares against it, and transformFromService falls back
     * to it.
     */
    var voiceLength = "-1"
    var age: Int?      by Preference<Int?>(Global.application, "age", 0)
    var lastTopic by Preference(Global.application, "lastTopic", "")
    var imAccountName by Preference(Global.application, "imAccount", "") // IM的account
    var imToken by Preference(Global.application, "imToken", "") // IM的token
    var updateTag = false
    var audioOnline: String?   by Preference<String?>(Global.application, "audioOnline", "")
    var audio: String? = null //  所需url不用保存
    var locateCity by Preference(Global.application, "locateCity", "")
    var friendCityMap = mutableMapOf<String,String>()     // Key: user id ; value: cityName(user locate)
    var quickQuestion by Preference(Global.application, "quickQuestion", "")
    const val USER_SP = "UserConf"
    val PERSONAL_INTRO = "Personal_Intro"
    val VOICE_SIG = "Voice_Sig_Path"
    val LABEL = "Label"
    var firstLogin by Preference(Global.application,"firstLogin",true)
    var newUser by Preference(Global.application,"newUser",true)
    var shareCode by Preference(Global.application,"shareCode","")
    var changeSex by Preference(Global.application,"changeSex",false)
    var mobile by Preference(Global.application,"mobile","")
    var drawCashQq by Preference(Global.application,"drawCashQq","")
    var pingHz by Preference(Global.application,"pingHz",2)

    var expressions : MutableList<ExpressionData> = arrayListOf()
    init {
        // Runs on first access to the object and logs only whether a token exists, not the token
        // itself.
        XLog.i("Token present:${TOKEN.isNotEmpty()}")
    }
    /**
     * Set only by saveImAccount and clearImAccount; clear leaves it unchanged.
     */
    var  imEnable = false
    fun hasLogin():Boolean = TOKEN.isNotEmpty() && id.isNotEmpty()
    var newUserFlag =false   //新用户标识--缓存使用

    /**
     * Null or empty input keeps the previous list; otherwise the list is replaced by the comma
     * split, e.g. "a,,b" gives ["a","","b"].
     */
    fun setTag(tags:String?){
        if (tags.isNullOrEmpty()) return
        tagList = ArrayList()
        for (s in tags!!.split(",")) {
            tagList.add(s)
        }
    }
    fun isMan() = sex == MAN
    fun isVoiceExist() = voiceLength != "-1"
    /**
     * Resets session credentials and intro fields; nickname, headImg, sex, age and imEnable keep
     * their values.
     */
    fun clear(){
        TOKEN = ""
        autoPair = false
        id = ""
        context.putIntValue("chatType",-1)
        imAccountName = ""
        imToken = ""
        personalIntro = ""
        quickQuestion = ""
    }
    fun isUserInfoNull() =
            age == null
                    && (nickName.isNullOrEmpty() && sex == null)
    suspend fun transformFromService(userInfo: UserInfo) {
        nickName = userInfo.nickname ?: ""
        headImg = userInfo.headimg ?: ""
        sex = userInfo.sex ?: MAN
        voiceLength = userInfo.audioLength ?: "-1"
        // An empty string from the server also maps to "-1", not only null.
        if(userInfo.audioLength.isNullOrEmpty()){
            voiceLength = "-1"
        }
        setTag(userInfo.tag)
        id = userInfo.id
        audio = userInfo.audio ?: ""
        audioOnline = userInfo.audio ?: ""
        age = userInfo.age
        personalIntro = userInfo.sign ?: ""
        shareCode = userInfo.sharedCode?:""
        mobile = userInfo.mobile?:""
        // Runs after id is assigned, so FirstConf receives the new id.
        FirstConf.init(Global.application, id.toString())
        try {
            // Converts seconds to milliseconds, e.g. "12" gives 12000; a non-numeric or empty
            // value throws and is caught, leaving 0.
            audioLength = userInfo.audioLength?.let { it.toLong() * 1000 } ?: 0L
        } catch (e: Exception) {
            audioLength = 0L
            XLog.i("语音时长转换异常")
        }
        // Starts background work on POOL without awaiting it, so this function can return before
        // that work finishes.
        async(POOL, block = UserTransformFromServiceInlinedBgClosure(userInfo))
    }

    fun saveImAccount(account:String, token:String) {
        imEnable = true
        imAccountName = account
        imToken = token
    }
    fun clearImAccount(){
        imEnable = false
        imAccountName = ""
        imToken = ""
    }

    /**
     * Returns a pair only when both account and token are non-empty, matching hasImLogin.
     */
    fun getImAccount():Pair<String, String>?{
       return if (imAccountName.isEmpty() || imToken.isEmpty()) null else
           Pair(imAccountName, imToken)
    }
    fun hasImLogin() = imAccountName.isNotEmpty() && imToken.isNotEmpty()
    /**
     * Joins tags with commas and strips trailing commas, e.g. ["a","b"] gives "a,b" and an empty
     * list gives "". Trailing empty tags are lost too: ["a",""] gives "a".
     */
    fun tagListToString(): String {
        val buf = StringBuilder()
        tagList.forEach {
            buf.append(it).append(",")
        }
        return buf.trimEnd(',').toString()
    }
    /**
     * A later city for the same id overwrites the earlier one.
     */
    fun receiveFriendLocateCity(id:String, city:String) {
        friendCityMap.put(id , city)
    }
    /**
     * True only when the list is non-empty and every question is non-empty. getQuestions is called
     * a second time for the loop.
     */
    fun hasQuickQuestions(): Boolean {
        val questions = getQuestions()
        if (questions.isEmpty()) return false
        getQuestions().forEach {
            if (it.question.isNullOrEmpty()) return false
        }
        return true
    }
    /**
     * Same check as hasQuickQuestions, applied to the answer field.
     */
    fun hasQuickAnswers(): Boolean {
        val questions = getQuestions()
        if (questions.isEmpty()) return false
        getQuestions().forEach {
            if (it.answer.isNullOrEmpty()) return false
        }
        return true
    }

}
