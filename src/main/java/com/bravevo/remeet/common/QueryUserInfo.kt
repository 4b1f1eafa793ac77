/*
 * Wraps a single member id as a one-field data object.
 */
package com.bravevo.remeet.common

data class QueryUserInfo(
    val memberId: String
)
