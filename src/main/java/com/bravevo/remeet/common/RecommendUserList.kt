/*
 * Wraps a list of User objects in one data object.
 */
package com.bravevo.remeet.common

data class RecommendUserList(val list: List<User>)
