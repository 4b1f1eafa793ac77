/*
 * Inflates the moment layout and fills its RecyclerView with a vertical list. onCreateView builds
 * the view tree, then onViewCreated installs the inner Adapter, which inflates one Holder per row
 * from the item layout; each Holder looks up its child views once when it is built. The signed-in
 * member's moments come from queryMoment, each row showing the text, the first picture and the time.
 */
package com.bravevo.remeet.modules.moment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bravevo.remeet.R
import com.bravevo.remeet.base.BaseFragment
import com.bravevo.remeet.common.MomentMember
import com.bravevo.remeet.extension.loadUrl
import com.bravevo.remeet.network.async.ExceptionHandleType
import com.bravevo.remeet.network.async.asyncUI
import com.bravevo.remeet.network.async.dealFailed
import com.bravevo.remeet.network.async.remeetService
import com.bravevo.remeet.`object`.User
import java.text.SimpleDateFormat
import java.util.Date

class MomentFragment :BaseFragment(){
    private var moments: List<MomentMember> = emptyList()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_moment,container,false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view holds what onCreateView returned, so the non-null assertion throws if the
        // inflater was null and no view was made.
        this.view!!.findViewById<RecyclerView>(R.id.momentRv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = Adapter()
        }
        getMoments()
    }

    /** The signed-in member's moments, newest first, replace the list. */
    private fun getMoments() = asyncUI {
        moments = remeetService { queryMoment(User.id) }.await().dealFailed(ExceptionHandleType.TOAST).data.list
        view?.findViewById<RecyclerView>(R.id.momentRv)?.adapter?.notifyDataSetChanged()
    }

    inner class Adapter : RecyclerView.Adapter<Holder>(){
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder {
            // Passing parent with attachToRoot false gives the row layout params from the
            // RecyclerView, and the RecyclerView adds the view itself.
            return Holder(LayoutInflater.from(context).inflate(R.layout.item_moment, parent, false))
        }

        override fun getItemCount(): Int {
            return moments.size
        }

        override fun onBindViewHolder(holder: Holder?, position: Int) {
            val moment = moments[position]
            holder!!.contentTv.text = moment.momentText
            val picture = moment.momentImageList.firstOrNull()
            holder.contentIv.visibility = if (picture == null) View.GONE else View.VISIBLE
            picture?.let { holder.contentIv.loadUrl(it.url) }
            holder.timeTv.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(moment.timestamp.toLong()))
        }

    }

    inner class Holder(itemView:View):RecyclerView.ViewHolder(itemView){
        val headIv = itemView.findViewById<ImageView>(R.id.headIv)
        val nameTv = itemView.findViewById<ImageView>(R.id.headIv)
        val contentTv = itemView.findViewById<TextView>(R.id.contentTv)
        val contentIv = itemView.findViewById<ImageView>(R.id.contentIv)
        val timeTv = itemView.findViewById<TextView>(R.id.timeTv)
    }


}
