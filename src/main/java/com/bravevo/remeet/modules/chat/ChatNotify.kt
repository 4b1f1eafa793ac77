/*
 * Pairs a ChatFlow type code with an optional user.
 */
package com.bravevo.remeet.modules.chat

import com.bravevo.remeet.common.User
import com.bravevo.remeet.modules.connection.ChatFlow

class ChatNotify(type: Int, var user: User?) {
	var type = ChatFlow.MATCHING

	init {
		this.type = type
	}
}
