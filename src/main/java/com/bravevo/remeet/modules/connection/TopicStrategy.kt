/*
 * Lists two topic strategies, TRUNK and SERVER, as constants.
 */
package com.bravevo.remeet.modules.connection

enum class TopicStrategy {
    TRUNK, SERVER
}
