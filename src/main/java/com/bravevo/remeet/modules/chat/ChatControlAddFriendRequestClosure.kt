/*
 * Sends an add-friend request for the single-connect session's user on the background pool and
 * waits for it. It then posts an AddFriendResult on EventBus that says whether the response body
 * reported success.
 */
package com.bravevo.remeet.modules.chat

import com.bravevo.remeet.modules.connection.SingleConnectSession
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.netease.nim.uikit.event.friend.AddFriendResult
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.async
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.coroutines.experimental.POOL
import retrofit2.Response
import java.util.concurrent.atomic.AtomicReference

class ChatControlAddFriendRequestClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Carries the Response out of the async block so this coroutine can read it after await().
        val res = AtomicReference<Response<*>?>(null)
        // The request runs on the background pool; the result is posted afterwards
        async(POOL) {
            val user = SingleConnectSession.user!!
            res.set(RemeetService.addFriend(user.memberId).execute())
        }.await()

        // A missing response or null body gives false.
        val response = res.get()?.body() as RemeetResponse<*>?
        EventBus.getDefault().post(AddFriendResult(response?.isSuccess ?: false))
    }
}
