/*
 * Immutable record of a topic with its message id, type code and beMaster flag, plus named type
 * codes.
 */
package com.bravevo.remeet.modules.chat

data class TopicData(val beMaster: Boolean, val topic: String, val messageId: Int, val type: Int) {

    companion object {
        const val TOPIC_REPLY = 13453
        const val TOPIC_TELL = 13452
        const val TOPIC_CHANGE = 13454
        const val TOPIC_REPLY_CHANGE = 1345301
    }
}
