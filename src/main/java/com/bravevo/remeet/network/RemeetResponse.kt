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
    fun isSuccess(): Boolean {
        return code == "000000"
    }
}
