/*
 * Shows a moment message in the chat list as one text bubble. inflateContentView must run before
 * bindContentView, since bind uses the text view it finds. Binding styles the bubble by message
 * direction, wires click and long-click, and fills the text from the attachment's moment with
 * emoji handling. leftBackground and rightBackground return 0, and the bubble is set on the text
 * view instead.
 */
package com.netease.nim.uikit.custom;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;

/**
 * 朋友圈广播
 */

public class
MomentViewHolder extends MsgViewHolderBase {

    /**
     * The only content view; it carries the bubble background, text and listeners.
     */
    private TextView testTv;

    public MomentViewHolder(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.custom_message_item_moment;
    }

    @Override
    protected void inflateContentView() {
        testTv = (TextView) findViewById(R.id.testTv);
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        testTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the analytics agent, then forwards to the base item click.
                VdsAgent.onClick(this, v);
                onItemClick();
            }
        });

        // 文字表情编码处理
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), testTv, getDisplayText(), 0);

        // Link movement lets clickable spans in the text respond to taps.
        testTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Reuses the long-click listener from the base holder.
        testTv.setOnLongClickListener(longClickListener);
    }

    /**
     * Received messages get the left bubble with black text, sent ones the right bubble with white
     * text; padding is 15dp on the outer side, 10dp on the inner, 8dp top and bottom.
     */
    private void layoutDirection() {
        if (isReceivedMessage()) {
            testTv.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground);
            testTv.setTextColor(Color.BLACK);
            testTv.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
        } else {
            testTv.setBackgroundResource(NimUIKitImpl.getOptions().messageRightBackground);
            testTv.setTextColor(Color.WHITE);
            testTv.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
        }
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    protected String getDisplayText() {
        // Needs the attachment to be a MomentAttachment with a non-null moment; otherwise the cast
        // or field read throws.
        MomentAttachment momentAttachment = (MomentAttachment) message.getAttachment();
        return momentAttachment.getMoment().test;
    }
}
