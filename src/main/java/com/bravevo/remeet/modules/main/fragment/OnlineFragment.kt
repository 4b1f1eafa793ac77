/*
 * Shows online users in a two-column staggered grid, loads them page by page from RemeetService,
 * and lets the viewer start a text chat, a voice call or a chat page with any of them. refresh
 * asks for the first page with an empty cursor. Binding near the end of the list calls loadMore,
 * which uses the last loaded member id as the cursor. getOnlineMembers fills the onlineUsers list
 * that the adapter reads, and every outcome ends in dismissLoading, which resets the paging flag
 * and the swipe spinner.
 */
package com.bravevo.remeet.modules.main.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.common.User
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.modules.wall.EditWallIntroduceActivity
import com.bravevo.remeet.modules.chat.StartChatActivity
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.`object`.IntentKey
import com.bravevo.remeet.ui.label.SmallCityLabel
import com.bravevo.remeet.ui.label.SmallSexLabel
import com.bravevo.remeet.util.XLog
import com.bravevo.remeet.IM
import com.netease.nim.uikit.business.ChatMessageProxy
import com.netease.nim.uikit.dto.RemeetUserInfo
import com.netease.nim.uikit.event.ApplyAudioEvent

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.startActivity

class OnlineFragment : BaseFragment() {

    /**
     * Used as the log tag when call logs the session id.
     */
    val TAG = "OnlineFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_online, container, false)
    }

    /**
     * The same list instance is handed to Adapter, so adding to it here and calling
     * notifyDataSetChanged is enough to update the grid.
     */
    private val onlineUsers = mutableListOf<User>()
    /**
     * Set to the inverse of the server's lastPageFlag, and checked only by loadMore, not by
     * refresh.
     */
    private var hasMore = true
    /**
     * Stops a second page request from starting while one is pending; only dismissLoading clears
     * it.
     */
    private var loadingMore = false

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = Adapter(onlineUsers)
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            refresh()
        }
        // The first load runs as soon as the view exists; pull-to-refresh uses the same path.
        refresh()
        this.view!!.findViewById<TextView>(R.id.setTv).setOnClickListener {
            startActivity<EditWallIntroduceActivity>()
        }
    }

    /**
     * Skips the hasMore and loadingMore checks, so a refresh always sends a request.
     */
    private fun refresh() = getOnlineMembers("")

    private fun loadMore() {
        if (hasMore && !loadingMore) {
            loadingMore = true
            // If the list is empty, the cursor falls back to "", so this call acts like a refresh
            // and clears the list.
            getOnlineMembers(if (onlineUsers.isEmpty()) "" else onlineUsers.last().memberId)
        }
    }

    // An empty lastMemberId requests the first page and replaces the current list
    private fun getOnlineMembers(lastMemberId: String) = asyncUI {
        try {
            val call = RemeetService.getOnlineUsers(lastMemberId)
            // The list and the views below change only after the awaited response arrives.
            val response = call.executeOnBg().await()
            if (response.isSuccessful) {
                val res = response.body().dealFailed {
                    dismissLoading()
                }
                // The old list is cleared only once the new first page has arrived, so it stays
                // visible while the request is pending.
                if (lastMemberId.isEmpty()) {
                    onlineUsers.clear()
                }
                onlineUsers.addAll(res!!.data.list)
                view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter.notifyDataSetChanged()
                // lastPageFlag true gives hasMore false, and from then on loadMore does nothing
                // until a refresh.
                hasMore = !res.data.lastPageFlag
                dismissLoading()
            } else {
                dismissLoading()
                // This exception is caught below, so a failed HTTP status ends only with the
                // loading state reset.
                throw Exception(response.errorBody()!!.string())
            }
        } catch (e: Exception) {
            // Any failure, such as network, parsing or a null body, is swallowed; clearing
            // loadingMore lets a later bind retry.
            dismissLoading()
        }

    }

    /**
     * Stops the swipe spinner only when it is showing; calling this more than once changes nothing
     * further.
     */
    fun dismissLoading() {
        loadingMore = false
        if (view!!.findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.refreshView)
                    .isRefreshing = false
        }
    }

    /**
     * Declared inner so it can call loadMore and use the fragment's activity and startActivity.
     */
    inner class Adapter(val users: List<User>) : RecyclerView.Adapter<ViewHolder>() {

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Fetch the next page when the second-to-last item comes into view
            if (position == itemCount - 2) {
                // With 20 users, binding position 18 triggers this call; with one user, itemCount
                // - 2 is -1, so no bind triggers it.
                loadMore()
            }
            val user = users[position]
            holder.avatarIv.loadHeadImg(user.headimg)
            holder.nameTv.text = user.nickname
            holder.ageTv.setMan(user.isMan)
            holder.ageTv.setAge(user.age)
            holder.cityTv.setCity(user.areaName)
            holder.signTv.text = user.sign ?: "这家伙很懒，什么都没留下"
            // Listeners are set again on each bind, so a recycled holder acts on the user now
            // shown.
            holder.wordBtn.setOnClickListener {
                IM.chatWith(activity, user.memberId)
            }
            holder.voiceBtn.setOnClickListener {
                call(user.memberId)
            }
            holder.item.setOnClickListener {
                startActivity<StartChatActivity>(IntentKey.USER to user)
            }
        }

        override fun getItemCount(): Int = users.count()

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_online, parent, false)
            return ViewHolder(view)
        }

        /**
         * Posts ApplyAudioEvent first, then reads the viewer's own profile from the "UserConf"
         * preferences, using 0 or an empty string when a key is missing, and sets it on
         * ChatMessageProxy before calling sendMessage with 6 and the session id.
         */
        fun call(sessionId: String) {
            EventBus.getDefault().post(ApplyAudioEvent(sessionId))
            val sp = this@OnlineFragment.activity.getSharedPreferences("UserConf", Context.MODE_PRIVATE)
            val userInfo = RemeetUserInfo()
            userInfo.age = sp.getInt("age", 0)
            // The sex value is stored as an int but RemeetUserInfo takes it as a string.
            userInfo.sex = sp.getInt("sex", 0).toString()
            userInfo.city = sp.getString("locateCity", "")
            userInfo.questions = sp.getString("quickQuestion", "")
            userInfo.headimg = sp.getString("headimg", "")
            userInfo.nickname = sp.getString("nickname", "")
            userInfo.id = sp.getString("id", "").toString()
            ChatMessageProxy.setUserInfo(userInfo)
            ChatMessageProxy.sendMessage(6, sessionId)
            XLog.i(TAG, "sessionId=$sessionId")
        }
    }

    /**
     * Looks up the child views once per holder, so binding only assigns values.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val item = itemView
        val avatarIv = itemView.findViewById<ImageView>(R.id.headIv)
        val nameTv = itemView.findViewById<TextView>(R.id.nameTv)
        val ageTv = itemView.findViewById<SmallSexLabel>(R.id.ageTv)
        val cityTv = itemView.findViewById<SmallCityLabel>(R.id.cityTv)
        val signTv = itemView.findViewById<TextView>(R.id.signTv)
        val wordBtn = itemView.findViewById<RelativeLayout>(R.id.wordView)
        val voiceBtn = itemView.findViewById<RelativeLayout>(R.id.voiceView)
    }
}
