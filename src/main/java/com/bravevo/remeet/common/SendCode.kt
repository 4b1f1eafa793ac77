/*
 * Pairs a verification code string with its integer verify type.
 */
package com.bravevo.remeet.common

data class SendCode(
    val verifyType: Int,
    val verifyCode: String
)
