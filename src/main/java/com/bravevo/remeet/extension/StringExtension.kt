/*
 * String helpers: a weighted character count, a fixed four-character slice, and integer parsing
 * with a fallback value.
 */
package com.bravevo.remeet.extension

/**
 * 0x0000-0x00FF 占1个字符，0x0391-0xFFE5 占两个字符，其它不计
 */
fun String.calcSize(): Int {
    var total: Int = 0
    for (char in this) {
        val code = char.toInt()
        // For example, "a中" counts 1 + 2 = 3; characters outside both ranges add nothing.
        if (code in 0x0391..0xFFE5) {
            total += 2
            continue
        }
        if (code in 0x0000..0x00ff) {
            total += 1
            continue
        }
    }
    return total
}

/**
 * Returns null below 11 characters; otherwise it returns the characters at indexes 7 to 10.
 */
val String?.code: String?
    get() = if (this == null || this.length < 11) null else substring(7, 11)

fun String?.toIntOr(defalutValue: Int): Int {
    return this?.toIntOrNull() ?: defalutValue
}
