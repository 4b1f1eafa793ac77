/*
 * Holds versionId and platformId integers; toString lists both fields by name.
 */
package com.bravevo.remeet.common

data class CheckUpdate(val versionId: Int, val platformId: Int) {
    override fun toString(): String {
        return "CheckUpdate(versionId=$versionId, platformId=$platformId)"
    }
}
