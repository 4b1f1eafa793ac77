/*
 * Pairs an expression with an integer type tag; the companion defines two tags.
 */
package com.bravevo.remeet.modules.chat.expression

data class ExpressionWrapper(
        val expressionData: ExpressionData,
        val type: Int
) {
    companion object {
        const val NORMAL = 0x4f539

        const val ADD = 0x4f53a
    }
}
