/*
 * Holds an expression image URL, serialized to JSON with Gson.
 */
package com.bravevo.remeet.modules.chat.expression

import com.google.gson.Gson

data class ExpressionData(
        val url: String
) {
    fun toJson():String = Gson().toJson(this)
}
