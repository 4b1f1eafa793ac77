/*
 * Stateless binder that fills a user card view from card.user. It sets the avatar, nickname, sign,
 * type, city, sex and age labels, then either shows three question-and-answer pairs or hides them
 * all, depending on the answer list. Because it keeps no state, the single instance can serve
 * every user card.
 */
package com.bravevo.remeet.modules.main.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.ui.cards.CardView
import com.bravevo.remeet.ui.label.CityLabel
import com.bravevo.remeet.ui.label.SexLabel
import com.bravevo.remeet.ui.label.TypeLabel

internal object RecommendFragmentUserBinderClosure : CardView.CardViewBinder<RecommendFragment.UserCard> {
    override fun bind(convertView: View, card: RecommendFragment.UserCard) {
        val user = card.user

        convertView.findViewById<ImageView>(R.id.headIv).loadHeadImg(user.headimg)
        convertView.findViewById<TextView>(R.id.nameTv).text = user.nickname
        convertView.findViewById<TextView>(R.id.tagTv).text = user.sign
        convertView.findViewById<TypeLabel>(R.id.typeTv).setContent(user.examResult)
        convertView.findViewById<CityLabel>(R.id.cityTv).setCity(user.areaName)
        // Gender and age go to the same SexLabel through two separate setters.
        with(convertView.findViewById<SexLabel>(R.id.ageTv)) {
            setMan(user.isMan)
            setAge(user.age)
        }

        // Question rows are shown only when the first three answers are all present
        if (user.askAnswerList == null || user.askAnswerList.size < 3 || user.askAnswerList[0].answerContent == null || user.askAnswerList[1].answerContent == null || user.askAnswerList[2].answerContent == null) {

            // Any list that fails the check hides all six rows. For example, three entries whose
            // second answerContent is null hide every pair, not just the second. Only the first
            // question row has its animation cleared before it is hidden.
            convertView.findViewById<TextView>(R.id.questionOneTv).clearAnimation()
            convertView.findViewById<TextView>(R.id.questionOneTv).visibility = View.GONE
            convertView.findViewById<TextView>(R.id.questionTwoTv).visibility = View.GONE
            convertView.findViewById<TextView>(R.id.questionThreeTv).visibility = View.GONE

            convertView.findViewById<TextView>(R.id.answerOneTv).visibility = View.GONE
            convertView.findViewById<TextView>(R.id.answerTwoTv).visibility = View.GONE
            convertView.findViewById<TextView>(R.id.answerThreeTv).visibility = View.GONE
        }else{
            // Both branches set the visibility of all six rows, so these rows never keep a
            // visibility left by an earlier bind of this view.
            convertView.findViewById<TextView>(R.id.questionOneTv).visibility = View.VISIBLE
            convertView.findViewById<TextView>(R.id.questionTwoTv).visibility = View.VISIBLE
            convertView.findViewById<TextView>(R.id.questionThreeTv).visibility = View.VISIBLE

            convertView.findViewById<TextView>(R.id.answerOneTv).visibility = View.VISIBLE
            convertView.findViewById<TextView>(R.id.answerTwoTv).visibility = View.VISIBLE
            convertView.findViewById<TextView>(R.id.answerThreeTv).visibility = View.VISIBLE
            // The !! cannot throw here because the check above ruled out a null list. Only entries
            // 0 to 2 are shown and any further entries are ignored. askContent is not checked, so
            // a null question text is assigned as it is.
            convertView.findViewById<TextView>(R.id.questionOneTv).text = user.askAnswerList!![0].askContent
            convertView.findViewById<TextView>(R.id.answerOneTv).text = user.askAnswerList!![0].answerContent
            convertView.findViewById<TextView>(R.id.questionTwoTv).text = user.askAnswerList!![1].askContent
            convertView.findViewById<TextView>(R.id.answerTwoTv).text = user.askAnswerList!![1].answerContent
            convertView.findViewById<TextView>(R.id.questionThreeTv).text = user.askAnswerList!![2].askContent
            convertView.findViewById<TextView>(R.id.answerThreeTv).text = user.askAnswerList!![2].answerContent
        }
    }
}
