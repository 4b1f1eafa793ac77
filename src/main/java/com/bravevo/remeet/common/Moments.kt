/*
 * Wraps a list of MomentMember entries in one response object.
 */
package com.bravevo.remeet.common

data class Moments(
        val list: List<MomentMember>
)
