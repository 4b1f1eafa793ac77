/*
 * Predicate that returns true only for cards that are RecommendFragment.EmptyCard instances.
 */
package com.bravevo.remeet.modules.main.fragment

import com.bravevo.remeet.ui.cards.Card

internal object RecommendFragmentAddContentListClosure7 : (Card) -> Boolean {
    override fun invoke(card: Card): Boolean = card is RecommendFragment.EmptyCard
}
