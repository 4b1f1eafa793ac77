/*
 * Holds the match wait time, 5 * 1000L, which is 5000.
 */
package com.bravevo.remeet.`object`

object ChatConstant {
    /**
     * 匹配等待时间
     */
    val MATCH_WAIT_TIME = 5 * 1000L
}
