/*
 * Fills a chat partner's profile card with nickname, avatar, sex and age label, and location, and
 * opens the avatar large on tap. initUi fills everything from a User. updateInfo refreshes from a
 * RemeetUserInfo but leaves the location alone, so updateArea must be called for that.
 */
package com.bravevo.remeet.modules.chat.manager

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.isMan
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.extension.lookBigImg
import com.bravevo.remeet.ui.label.CityLabel
import com.bravevo.remeet.ui.label.SexLabel
import com.netease.nim.uikit.dto.RemeetUserInfo

class UserInfoManager(val rootView : View, val user : User?) : Manager(){

    /**
     * Unlike updateInfo, this also shows and sets the location label through updateArea.
     */
    fun initUi(user: User) {
        rootView.findViewById<TextView>(R.id.nicknameTv).text = user.nickname
        rootView.findViewById<ImageView>(R.id.headIv).loadHeadImg(user.headimg)
        rootView.findViewById<SexLabel>(R.id.sexLab).setMan(user.isMan)
        rootView.findViewById<SexLabel>(R.id.sexLab).setAge(user.age)
        updateArea(user.areaName)
    }

    fun setListeners() {
        // Uses the constructor's user, not the one given to initUi or updateInfo, and needs
        // rootView's context to be an Activity, or the cast fails.
        rootView.findViewById<ImageView>(R.id.headIv).setOnClickListener {
            rootView.findViewById<ImageView>(R.id.headIv).lookBigImg(rootView.context as Activity, user?.headimg)
        }
    }

    fun updateInfo(userInfo: RemeetUserInfo) {
        rootView.findViewById<TextView>(R.id.nicknameTv).text = userInfo.nickname
        rootView.findViewById<ImageView>(R.id.headIv).loadHeadImg(userInfo.headimg)
        rootView.findViewById<SexLabel>(R.id.sexLab).setMan(userInfo.isMan())
        rootView.findViewById<SexLabel>(R.id.sexLab).setAge(userInfo.age)
    }

    /**
     * The label is made visible whatever area is, including null.
     */
    fun updateArea(area: String?) {
        rootView.findViewById<CityLabel>(R.id.locationLab).visibility = View.VISIBLE
        rootView.findViewById<CityLabel>(R.id.locationLab).setCity(area)
    }
}
