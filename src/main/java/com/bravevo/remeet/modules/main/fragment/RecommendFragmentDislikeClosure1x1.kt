/*
 * Wraps the dislike request for one user card as a suspending block with a CoroutineScope
 * receiver, so it can be passed to code that expects such a block.
 */
package com.bravevo.remeet.modules.main.fragment

import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.executeOnBg

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.Deferred

import retrofit2.Response

// Sends the dislike action for the card's member in the background
internal class RecommendFragmentDislikeClosure1x1(private val card: RecommendFragment.UserCard) :
    suspend CoroutineScope.() -> Deferred<Response<RemeetResponse<Void>>> {
    /**
     * The memberId is read when the block is invoked, not at construction, and the Deferred from
     * executeOnBg is returned for the caller to await.
     */
    override suspend fun invoke(scope: CoroutineScope): Deferred<Response<RemeetResponse<Void>>> =
        RemeetService.recommendActionDislike(card.user.memberId).executeOnBg()
}
