// Stand-in for the NetEase IM UIKit message view holder: inflates a custom message's content layout
// and lets the subclass bind it.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * bind inflates only the content layout, gives it the left or right bubble background, then calls
 * inflateContentView and bindContentView. Unlike NetEase's UIKit base, nothing here calls
 * onItemClick on a tap or attaches longClickListener.
 */
public abstract class MsgViewHolderBase {
    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected IMMessage message;
    protected View view;
    protected View.OnLongClickListener longClickListener;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected int leftBackground() {
        return NimUIKitImpl.getOptions().messageLeftBackground;
    }

    protected int rightBackground() {
        return NimUIKitImpl.getOptions().messageRightBackground;
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected void onItemClick() {
    }

    protected boolean isReceivedMessage() {
        return message.getSessionId().equals(message.getFromAccount());
    }

    /** Makes the content view of the message. */
    public View bind(Context context, ViewGroup parent, IMMessage message, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.message = message;
        this.longClickListener = longClickListener;
        view = LayoutInflater.from(context).inflate(getContentResId(), parent, false);
        view.setBackgroundResource(isReceivedMessage() ? leftBackground() : rightBackground());
        inflateContentView();
        bindContentView();
        return view;
    }
}
