/*
 * A text-change callback that ignores the new text entirely.
 */
package com.bravevo.remeet.modules.register

internal object QuickQuestionActivityQuestionHolderTextChangedClosure : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
