/*
 * Immutable holder for one code string; equal instances share identical code text.
 */
package com.bravevo.remeet.common

data class BindInviteCode(
    val code: String
)
