/*
 * Topic record where only the creation date and creator may be null.
 */
package com.bravevo.remeet.common

data class Topic(
    val id: String,
    val topicName: String,
    val sysFlag: Int,
    val createDate: String?,
    val createBy: String?,
)
