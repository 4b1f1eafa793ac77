/*
 * Declares a callback that is told when the socket disconnects.
 */
package com.bravevo.remeet.modules.connection

interface SocketErrorListener {
    fun disconnect()
}
