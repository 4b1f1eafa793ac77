/*
 * Generic wrapper for the server's JSON envelope of code, message and data, where code "000000"
 * means success.
 */
package com.bravevo.remeet.network

/**
 * {"code":"000000",
 * "message":"请求成功",
 * "data":{"uid":"<USER_ID>",
 * "token":"<TOKEN>"}}
 */
data class RemeetResponse<T>(
    val code: String,
    val message: String,
    val data: T
) {
    //THROUGH 时的空响应
    constructor() : this("", "", null as T)

    val isSuccess: Boolean
        get() = code == "000000"
}
