/*
 * Declares an enum of four constants, with no fields or behavior.
 */
package com.bravevo.remeet.network.async

enum class ExceptionHandleType {LOG, TOAST, THROUGH, NULL }
