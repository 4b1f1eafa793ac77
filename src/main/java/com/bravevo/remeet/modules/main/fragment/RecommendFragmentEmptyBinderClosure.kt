/*
 * Binds the empty placeholder card so that its button leaves the recommendation screen in a way
 * that depends on the hosting activity.
 */
package com.bravevo.remeet.modules.main.fragment

import android.view.View
import android.widget.Button

import com.bravevo.remeet.R
import com.bravevo.remeet.RecommendActivity
import com.bravevo.remeet.modules.main.MainActivity
import com.bravevo.remeet.ui.cards.CardView

internal class RecommendFragmentEmptyBinderClosure(private val fragment: RecommendFragment): CardView.CardViewBinder<RecommendFragment.EmptyCard> {
    override fun bind(convertView: View, card: RecommendFragment.EmptyCard) {
        // The safe casts limit each step to its own host type, so under any other activity, or
        // none, the click does nothing.
        convertView.findViewById<Button>(R.id.emptyBtn).setOnClickListener{
            (fragment.activity as? MainActivity)?.changeToOnlinePage()

            (fragment.activity as? RecommendActivity)?.finish()
        }
    }
}
