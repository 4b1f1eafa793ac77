/*
 * Binds the voice card so that its button opens the voice signature screen.
 */
package com.bravevo.remeet.modules.main.fragment

import android.view.View
import android.widget.Button

import com.bravevo.remeet.R
import com.bravevo.remeet.modules.wall.VoiceSignatureActivity
import com.bravevo.remeet.ui.cards.CardView

import org.jetbrains.anko.startActivity

internal class RecommendFragmentVoiceBinderClosure(private val fragment: RecommendFragment): CardView.CardViewBinder<RecommendFragment.VoiceCard> {
    override fun bind(convertView: View, card: RecommendFragment.VoiceCard) {
        // The activity is read from the fragment when the click happens, and
        // VoiceSignatureActivity is started through Anko with no extras.
        convertView.findViewById<Button>(R.id.voiceSignBtn).setOnClickListener{
            fragment.activity.startActivity<VoiceSignatureActivity>()
        }
    }
}
