/*
 * Shuffles a list in place and returns that same instance.
 */
package com.bravevo.remeet.extension

import java.util.Collections

fun <E> List<E>.randomSort():List<E> {
    Collections.shuffle(this)
    return this
}
