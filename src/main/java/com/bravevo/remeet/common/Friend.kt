/*
 * Friend record with faccid, nickname, a bidirection flag and two Long timestamps.
 */
package com.bravevo.remeet.common

data class Friend(
    val createtime: Long,
    val bidirection: Boolean,
    val faccid: String,
    val nickname: String,
    val updatetime: Long
) {
    /**
     * Concatenates every field as name=value in constructor order, matching the default data class
     * layout.
     */
    override fun toString(): String {
        return "Friend(" +
                "createtime=$createtime, " +
                "bidirection=$bidirection, " +
                "faccid=$faccid, " +
                "nickname=$nickname, " +
                "updatetime=$updatetime" +
                ")"
    }
}
