// Stand-in for the NetEase IM UIKit (customised) recent-contacts page, built in code: each session
// with its last message and unread count. It posts LoadFinish once loaded, UnreadCountChange on
// every change, and DeleteSession when the user deletes a session (long press).
package com.netease.nim.uikit.business.recent;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.event.DeleteSession;
import com.netease.nim.uikit.event.LoadFinish;
import com.netease.nim.uikit.event.UnreadCountChange;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows only the contact's account id, its unread count in brackets and the last
 * message's raw content, without the nickname, avatar or time that NetEase's UIKit list shows.
 * Every recent-contact change rereads the whole list through queryRecentContactsBlock rather than
 * merging in only the changed entries.
 */
public class RecentContactsFragment extends Fragment {
    private final List<RecentContact> items = new ArrayList<>();
    private BaseAdapter adapter;
    private final Observer<List<RecentContact>> observer = changed -> refresh();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public RecentContact getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                RecentContact recent = getItem(position);
                row.setText(recent.getContactId() + (recent.getUnreadCount() > 0 ? "  (" + recent.getUnreadCount() + ")" : "")
                        + "\n" + recent.getContent());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                NimUIKit.startP2PSession(getActivity(), items.get(position).getContactId()));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            RecentContact recent = items.get(position);
            new AlertDialog.Builder(getActivity()).setItems(new String[]{"删除该聊天"}, (dialog, which) -> {
                removeSessionFromMessage(recent);
                EventBus.getDefault().post(new DeleteSession(recent));
            }).show();
            return true;
        });
        refresh();
        EventBus.getDefault().post(new LoadFinish(items));
        return list;
    }

    @Override
    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(observer, false);
        super.onDestroy();
    }

    public void removeSessionFromMessage(RecentContact recent) {
        NIMClient.getService(MsgService.class).deleteRecentContact(recent);
        refresh();
    }

    public int getUnreadCount() {
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    /** Shows the sessions as they are now. */
    public void addDefaultSession() {
        refresh();
    }

    private void refresh() {
        items.clear();
        items.addAll(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        if (adapter != null) adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new UnreadCountChange(getUnreadCount()));
    }
}
