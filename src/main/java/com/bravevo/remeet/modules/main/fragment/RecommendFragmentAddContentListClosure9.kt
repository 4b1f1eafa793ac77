package com.bravevo.remeet.modules.main.fragment

import com.bravevo.remeet.ui.cards.Card

// Matches user cards whose member has already been acted on
internal object RecommendFragmentAddContentListClosure9 : (Card) -> Boolean {
    override fun invoke(card: Card): Boolean =
        card is RecommendFragment.UserCard && RecommendFragment.actionIdList.contains(card.user.memberId)
}
