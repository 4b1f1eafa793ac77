/*
 * Lists talk history entries, each row showing a nickname, a head image and a message icon that
 * opens a chat with that member. onCreate attaches an adapter that reads the histories field, then
 * getHistory runs the request in the background, swaps in the returned list and refreshes the
 * adapter.
 */
package com.bravevo.remeet.modules.main

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bravevo.remeet.IM
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseActivity
import com.bravevo.remeet.common.History
import com.bravevo.remeet.common.HistoryResponse
import com.bravevo.remeet.common.NullObject
import com.bravevo.remeet.extension.context
import com.bravevo.remeet.extension.loadHeadImg
import com.bravevo.remeet.network.RemeetResponse
import com.bravevo.remeet.network.RemeetService
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.executeOnBg
import com.bravevo.remeet.util.XLog

import kotlinx.coroutines.experimental.Deferred

import org.jetbrains.anko.toast

class VoiceHistoryActivity : BaseActivity() {
    /**
     * Starts empty, so the list has zero rows until getHistory replaces it.
     */
    private var histories: List<History> = emptyList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_history)
        findViewById<Button>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.historyRv).let { rv ->
            rv.layoutManager = LinearLayoutManager(this)
            rv.adapter = Adapter()
        }
        // Runs after the adapter is attached, so the later notifyDataSetChanged has an adapter to
        // refresh.
        getHistory()
    }

    private fun getHistory(): Deferred<Unit> = asyncUI {
        val response = RemeetService.getTalkHistory(NullObject()).executeOnBg().await()
        // Fixed to TOAST: a failed response shows its error body as a toast and then throws, so
        // histories stays unchanged.
        val handleType = ExceptionHandleType.TOAST
        // A failed request is logged or toasted and then thrown; THROUGH goes on with an empty response
        val body: RemeetResponse<HistoryResponse> = if (response.isSuccessful) {
            response.body()
        } else {
            when (handleType) {
                ExceptionHandleType.LOG -> {
                    val message = response.errorBody().string()
                    XLog.i(message)
                    throw Exception(message)
                }
                ExceptionHandleType.TOAST -> {
                    val message = response.errorBody().string()
                    response.context.toast(message)
                    throw Exception(message)
                }
                ExceptionHandleType.THROUGH -> RemeetResponse::class.java.newInstance() as RemeetResponse<HistoryResponse>
                else -> throw Exception(response.errorBody().string())
            }
        }
        // The same handling type goes to dealFailed before the body's data list replaces
        // histories.
        body.dealFailed(handleType).data.let {
            histories = it.list
            // The whole list is swapped, so every row is rebound.
            findViewById<RecyclerView>(R.id.historyRv).adapter.notifyDataSetChanged()
        }
    }

    inner class Adapter : RecyclerView.Adapter<Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(context).inflate(R.layout.item_voice_history, parent, false))
        }

        override fun getItemCount() = histories.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val history = histories[position]
            holder.nameTv.text = history.nickname
            holder.headIv.loadHeadImg(history.headimg)
            // Each bind captures its own history, so a row's icon always opens a chat with the
            // member shown in that row.
            holder.msgIv.setOnClickListener { IM.chatWith(this@VoiceHistoryActivity, history.memberId) }
        }
    }

    /**
     * Looks up the row's views once per inflation, so binding only sets their content.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTv: TextView = itemView.findViewById(R.id.nameTv)
        val headIv: ImageView = itemView.findViewById(R.id.headIv)
        val msgIv: ImageView = itemView.findViewById(R.id.msgIv)
    }
}
