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
        var view2 = convertView

        val user = card.user

        view2.findViewById<ImageView>(R.id.headIv).loadHeadImg(user.headimg)
        view2.findViewById<TextView>(R.id.nameTv).text = user.nickname
        view2.findViewById<TextView>(R.id.tagTv).text = user.sign
        view2.findViewById<TypeLabel>(R.id.typeTv).setContent(user.examResult)
        view2.findViewById<CityLabel>(R.id.cityTv).setCity(user.areaName)
        with(view2.findViewById<SexLabel>(R.id.ageTv)) {
            setMan(user.isMan)
            setAge(user.age)
        }

        // Question rows are shown only when the first three answers are all present
        if (user.askAnswerList == null || user.askAnswerList.size < 3 || user.askAnswerList[0].answerContent == null || user.askAnswerList[1].answerContent == null || user.askAnswerList[2].answerContent == null) {

            view2.findViewById<TextView>(R.id.questionOneTv).clearAnimation()
            view2.findViewById<TextView>(R.id.questionOneTv).visibility = View.GONE
            view2.findViewById<TextView>(R.id.questionTwoTv).visibility = View.GONE
            view2.findViewById<TextView>(R.id.questionThreeTv).visibility = View.GONE

            view2.findViewById<TextView>(R.id.answerOneTv).visibility = View.GONE
            view2.findViewById<TextView>(R.id.answerTwoTv).visibility = View.GONE
            view2.findViewById<TextView>(R.id.answerThreeTv).visibility = View.GONE
        }else{
            view2.findViewById<TextView>(R.id.questionOneTv).visibility = View.VISIBLE
            view2.findViewById<TextView>(R.id.questionTwoTv).visibility = View.VISIBLE
            view2.findViewById<TextView>(R.id.questionThreeTv).visibility = View.VISIBLE

            view2.findViewById<TextView>(R.id.answerOneTv).visibility = View.VISIBLE
            view2.findViewById<TextView>(R.id.answerTwoTv).visibility = View.VISIBLE
            view2.findViewById<TextView>(R.id.answerThreeTv).visibility = View.VISIBLE
            view2.findViewById<TextView>(R.id.questionOneTv).text = user.askAnswerList!![0].askContent
            view2.findViewById<TextView>(R.id.answerOneTv).text = user.askAnswerList!![0].answerContent
            view2.findViewById<TextView>(R.id.questionTwoTv).text = user.askAnswerList!![1].askContent
            view2.findViewById<TextView>(R.id.answerTwoTv).text = user.askAnswerList!![1].answerContent
            view2.findViewById<TextView>(R.id.questionThreeTv).text = user.askAnswerList!![2].askContent
            view2.findViewById<TextView>(R.id.answerThreeTv).text = user.askAnswerList!![2].answerContent
        }
    }
}
