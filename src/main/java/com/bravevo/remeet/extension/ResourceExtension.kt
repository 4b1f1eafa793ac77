/*
 * Formats a string resource with arguments, using the application's resources.
 */
package com.bravevo.remeet.extension

import com.bravevo.remeet.`object`.Global

fun Int.resourceString(vararg formatArgs: Any):String {
    return Global.application.resources.getString(this, *formatArgs)!!
}
