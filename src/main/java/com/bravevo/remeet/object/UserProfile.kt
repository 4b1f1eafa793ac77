/*
 * Holds one profile entry as an id and value pair, set at construction.
 */
package com.bravevo.remeet.`object`

class UserProfile(id: String, data: String) {

    var profileId = ""
    var profileValue = ""

    companion object {
        val QUICK_QUESTION: Int = 0
    }

    init {
        profileId = id
        profileValue = data
    }
}
