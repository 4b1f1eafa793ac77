/*
 * Shows recommended users as a swipeable card stack and sends like, dislike and chat actions for
 * them. Cards come first from RecommendUserCache, then from RemeetService when the cache runs low.
 * addContentList merges both sources, drops users already in the stack, writes the stack's users
 * back into the cache and adds an EmptyCard at the end. Swipes and the like/dislike buttons both
 * reach like or dislike, which remove the user from the cache, record the member id and may start
 * another fetch through checkSize.
 */
package com.bravevo.remeet.modules.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.extension.hasAudioSign
import com.bravevo.remeet.modules.chat.StartChatActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.`object`.RecommendUserCache
import com.bravevo.remeet.`object`.User
import com.bravevo.remeet.ui.cards.Card
import com.bravevo.remeet.ui.cards.CardGroup
import com.bravevo.remeet.ui.cards.CardView
import com.bravevo.remeet.util.XLog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class RecommendFragment : BaseFragment() {

    companion object {
        const val RECOMMEND_SIZE = 8

        /**
         * Member ids of every user liked or disliked; it lives in the companion object, so all
         * instances of the fragment share it.
         */
        internal val actionIdList = mutableListOf<String>()
    }

    /**
     * Set from the last server reply: false once it returned no users, which stops checkSize from
     * fetching again.
     */
    internal var couldRecommend = true

    var audioLimit = true

    private val userBinder: CardView.CardViewBinder<UserCard> = RecommendFragmentUserBinderClosure

    private val emptyBinder: CardView.CardViewBinder<EmptyCard> = RecommendFragmentEmptyBinderClosure(this)

    private val voiceBinder: CardView.CardViewBinder<VoiceCard> = RecommendFragmentVoiceBinderClosure(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }

    /**
     * Registers a layout and binder for each card type, wires the swipe, click and state
     * callbacks, then loads the first cards. Every lookup goes through this.view, so the view must
     * already be inflated.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        this.view.findViewById<CardGroup>(R.id.cardGroup).apply {
            setLayoutAndBinder(UserCard::class.java, R.layout.item_user_card, userBinder)
            setLayoutAndBinder(EmptyCard::class.java, R.layout.item_empty_card, emptyBinder)
            setLayoutAndBinder(VoiceCard::class.java, R.layout.item_voice_card, voiceBinder)

            setMoveToLeftListener { card ->
                this@RecommendFragment.dislike(card)
            }

            setMoveToRightListener { card ->
                this@RecommendFragment.like(card)
            }

            setClickCenterListener { card ->
                if (card is UserCard && User.hasQuickAnswers()) {
                    activity.startActivity<StartChatActivity>(IntentKey.USER to card.user)
                }
            }

            // Highlights the like or dislike button while the group reports that a card is ready
            // for that action, and restores both buttons on reset.
            setCardStateListener(object : CardGroup.CardStateListener {
                override fun onLikeReady() {
                    this@RecommendFragment.view.findViewById<Button>(R.id.likeBtn).setBackgroundResource(R.drawable.recommend_like_yes)
                }

                override fun onDislikeReady() {
                    this@RecommendFragment.view.findViewById<Button>(R.id.dislikeBtn).setBackgroundResource(R.drawable.recommend_dislike_yes)
                }

                override fun onReset() {
                    this@RecommendFragment.view.findViewById<Button>(R.id.likeBtn).setBackgroundResource(R.drawable.recommend_like)
                    this@RecommendFragment.view.findViewById<Button>(R.id.dislikeBtn).setBackgroundResource(R.drawable.recommend_dislike)
                }

            })
        }

        // The buttons call the same CardGroup like/dislike as a swipe, so the move listeners above
        // handle both.
        this.view.findViewById<Button>(R.id.likeBtn).setOnClickListener {
            this.view.findViewById<CardGroup>(R.id.cardGroup).like()
        }

        this.view.findViewById<Button>(R.id.dislikeBtn).setOnClickListener {
            this.view.findViewById<CardGroup>(R.id.cardGroup).dislike()
        }

        this.view.findViewById<Button>(R.id.chatBtn).setOnClickListener {
            startChat(getTopCard())
        }

        getRecommend()

    }

    /**
     * Fetches again on resume; addContentList skips ids already in the stack, so repeated calls
     * add no duplicate users.
     */
    override fun onResume() {
        super.onResume()
        getRecommend()
    }

    /**
     * Runs on the UI: it first re-adds the cached users, then awaits the network call on a
     * background thread only if the cache holds fewer than 4. Any exception, including one from
     * dealFailed, is printed and dropped, so the cards already added stay.
     */
    private fun getRecommend() = asyncUI {
        addContentList(view.findViewById<CardGroup>(R.id.cardGroup), RecommendUserCache.users.map { UserCard(it) })

        try {
            if (RecommendUserCache.size < 4) {
                val res = RemeetService.getRecommendUsers().executeOnBg().await().dealFailed()
                couldRecommend = res.data.list.isNotEmpty()
                addContentList(view.findViewById<CardGroup>(R.id.cardGroup), res.data.list.map { UserCard(it) })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setList(list: List<Card>) {
        view.findViewById<CardGroup>(R.id.cardGroup).setContentList(list)
        checkSize()
    }

    private fun startChat(card: Card) = (card as? UserCard)?.let {
        IM.chatWith(context, it.user.memberId)
        asyncUI(block = RecommendFragmentStartChatClosure1x1(it))
    }

    /**
     * Removes the user from the cache before checkSize, so the check sees the new count. For
     * example, with 5 cached users a like leaves 4, which starts a fetch if couldRecommend is
     * true.
     */
    private fun like(card: Card) = (card as? UserCard)?.let {
        RecommendUserCache.remove(it.user)
        checkSize()
        IM.sendLikeTo(it.user.memberId)
        actionIdList.add(it.user.memberId)
        context.toast("你已经喜欢了${it.user.nickname}")
        asyncUI(block = RecommendFragmentLikeClosure1x1(it))
    }

    /**
     * Same as like, but sends no IM message and shows no toast.
     */
    private fun dislike(card: Card) = (card as? UserCard)?.let {
        RecommendUserCache.remove(it.user)
        actionIdList.add(it.user.memberId)
        checkSize()
        asyncUI(block = RecommendFragmentDislikeClosure1x1(it))
    }

    /**
     * Fetches at 4 or fewer cached users. getRecommend itself only calls the server below 4, so at
     * exactly 4 it just re-adds the cached cards.
     */
    private fun checkSize() {
        if (RecommendUserCache.size <= 4 && couldRecommend) {
            getRecommend()
        }
    }

    // Appends cards for users not shown yet, syncs the cache and ends the list with an empty card
    private fun addContentList(group: CardGroup, list: List<Card>) {
        // Works on the group's own content list, cast to MutableList, so the changes below alter
        // that list in place before setContentList.
        val tempList = view.findViewById<CardGroup>(R.id.cardGroup).contentList as MutableList<Card>
        val idList = tempList.filterIsInstance<UserCard>().map { it.user.memberId }
        // Non-user cards always pass; a user whose memberId is already in the stack is dropped.
        // For example, stack [a,b] plus [b,c] adds only c.
        val addingList = list.filter { if (it is UserCard) !idList.contains(it.user.memberId) else true }
        XLog.i("tempList: ", tempList.filterIsInstance<UserCard>().map { it.user.memberId }.toString())
        XLog.i("addingList: ", addingList.filterIsInstance<UserCard>().map { it.user.memberId }.toString())
        tempList.addAll(addingList)
        tempList.removeAll(RecommendFragmentAddContentListClosure7)
        tempList.removeAll(RecommendFragmentAddContentListClosure8)
        tempList.removeAll(RecommendFragmentAddContentListClosure9)
        // Replaces the cache with the users now in the stack, so the two stay in step.
        RecommendUserCache.users = tempList.filterIsInstance<UserCard>().map { it.user }.toMutableList()

        if (!User.hasAudioSign() && audioLimit && tempList.size <= 5) {
            tempList.size
        }
        tempList.add(tempList.size, EmptyCard())
        group.setContentList(tempList)
    }

    private fun getTopCard() = view.findViewById<CardGroup>(R.id.cardGroup).card

    /**
     * Equality uses memberId only, so two UserCards for the same member match in contains or
     * removeAll.
     */
    data class UserCard(val user: com.bravevo.remeet.common.User) : Card {
        override fun isEmpty(): Boolean = false

        override fun equals(other: Any?): Boolean {
            if (other !is UserCard) return false
            return other.user.memberId == user.memberId
        }
    }

    /**
     * EmptyCard and VoiceCard both report isEmpty true; only their class differs, and it picks
     * their layout and binder in onViewCreated.
     */
    class EmptyCard : Card {
        override fun isEmpty(): Boolean = true
    }

    class VoiceCard : Card {
        override fun isEmpty(): Boolean = true
    }
}
