/*
 * Predicate that returns true only for cards that are RecommendFragment.VoiceCard instances.
 */
package com.bravevo.remeet.modules.main.fragment

import com.bravevo.remeet.ui.cards.Card

internal object RecommendFragmentAddContentListClosure8 : (Card) -> Boolean {
    override fun invoke(card: Card): Boolean = card is RecommendFragment.VoiceCard
}
