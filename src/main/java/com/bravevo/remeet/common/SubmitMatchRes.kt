/*
 * Immutable value holder with one string, jumpTo, plus data-class equality and copy.
 */
package com.bravevo.remeet.common

data class SubmitMatchRes(val jumpTo: String)
