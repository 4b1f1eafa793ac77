/*
 * Key strings used to pass values between screens. Each constant holds the exact literal that both
 * the sender and the receiver must use.
 */
package com.bravevo.remeet.`object`

object IntentKey {
    /**
     * 数据交换,参数值为选择数字键
     */
    val CODE = "code"

    /**
     * 数据交换,参数值为跳转目的地
     */
    val JUMP_AIM = "jump_aim"

    /**
     * 消息交换,跳转进入聊天界面
     */
    val ISCHATTING = "is_match"

    /**
     * 数据交换,参数值为「预估时间」,单位毫秒
     */
    val WAIT_TIME = "wait_time"

    val MATCH = "match"

    /**
     * 数据交换,值为uid
     */
    val UID = "uid"

    /**
     * 数据交换,值为TAGS
     */
    val TAGS = "tags"

    /**
     * 图片网络链接
     */
    val URL = "url"

    val USER = "user"

    /**
     * The literal is camelCase "sessionId", unlike most keys here, which are snake_case.
     */
    val SESSION_ID = "sessionId"

    val CHANNEL_NAME = "channel_name"

    val USER_INFO = "user_info"

    val IMAGE_PATH = "image_path"

    val NAME = "name"

    val NICK_NAME = "nick_name"

    val SIGN = "sign"

    /**
     * 用于标记提交类型
     */
    val COMMIT_TYPE = "commit_type"

    /**
     * 上一次页面时间戳
     */
    val LAST_TIME = "last_time"

    /**
     * 预览类型
     */
    val PREVIEW_TYPE = "preview_type"

    /**
     * 指示数据交换对象
     */
    val TARGET = "target"

    /**
     * 后台匹配时，告知聊天页面展示提示
     */
    val BACKGROUND_MATCH = "background_match"

    val RESULT_DATA = "result_data"

    val USER_REJECT = "user_reject"

    val STARTCHAT = "start_chat"

    /**
     * This is also camelCase, "fromRegister", so the exact text matters when the key is read
     * elsewhere.
     */
    val FROM_REGISTER = "fromRegister"

    val TOPIC = "topic"

    val CHAT_TYPE = "chat_type"
}
