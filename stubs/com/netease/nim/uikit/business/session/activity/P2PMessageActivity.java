// Stand-in for the NetEase IM UIKit (customised) P2P chat screen, built in code: the session's
// messages, a text box and a send button. A text-match chat (sticky StartSession.isMatch) posts
// CloseSession when the user leaves it, and closes on StopEvent (the other side finished). It asks the
// app's UserApi for the other member's info on opening; a tap on the title posts LookOtherInfo.
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.event.CloseSession;
import com.netease.nim.uikit.event.StartSession;
import com.netease.nim.uikit.event.StopEvent;
import com.netease.nim.uikit.event.im.LookOtherInfo;
import com.netease.nim.uikit.api.app.UserAppService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The chat is built from plain views, unlike NetEase's UIKit screen with its message list, head
 * images, input panel and emoji. Each message becomes a row in a ScrollView, with the sender's
 * nickname standing in for the avatar. A message counts as received when its session id equals its
 * sender. A message is drawn by the view holder registered for its attachment class, or as its
 * plain content text when there is none. That holder is made by reflection through its
 * one-argument adapter constructor, given one shared empty adapter, and bound with no long-click
 * listener. A sent text is shown at once.
 */
public class P2PMessageActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";
    public static boolean isResume;
    private static String foreground;

    public static boolean isSessionForeground(String account) {
        return account != null && account.equals(foreground);
    }

    private String account;
    private boolean isMatch;
    private boolean stopped;
    private long startTime;
    private ScrollView scroll;
    private LinearLayout messageList;
    private EditText input;
    private final BaseMultiItemFetchLoadAdapter adapter = new BaseMultiItemFetchLoadAdapter();
    private final Observer<List<IMMessage>> incoming = messages -> {
        for (IMMessage message : messages) {
            if (message.getSessionId().equals(account)) addMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        StartSession start = EventBus.getDefault().getStickyEvent(StartSession.class);
        isMatch = start != null && start.isMatch;
        startTime = System.currentTimeMillis();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(account);
        title.setOnClickListener(v -> {
            LookOtherInfo look = new LookOtherInfo();
            look.sessionId = account;
            EventBus.getDefault().post(look);
        });
        root.addView(title);
        scroll = new ScrollView(this);
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messageList);
        root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        bar.addView(send);
        root.addView(bar);
        setContentView(root);

        for (IMMessage message : NIMClient.getService(MsgService.class).queryMessageListBlock(account)) {
            addMessage(message);
        }
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
        EventBus.getDefault().register(this);
        UserAppService.getInstance().getUserInfo(account);
    }

    private void send() {
        String text = input.getText().toString();
        if (text.trim().isEmpty()) return;
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        addMessage(message);
        input.setText("");
    }

    private void addMessage(final IMMessage message) {
        boolean received = message.getSessionId().equals(message.getFromAccount());
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(received ? Gravity.START : Gravity.END);
        TextView avatar = new TextView(this);
        avatar.setText(message.getFromNick());
        avatar.setOnClickListener(v -> {
            if (NimUIKit.getSessionListener() != null) NimUIKit.getSessionListener().onAvatarClicked(this, message);
        });
        avatar.setOnLongClickListener(v -> {
            if (NimUIKit.getSessionListener() != null) NimUIKit.getSessionListener().onAvatarLongClicked(this, message);
            return true;
        });
        row.addView(avatar);
        row.addView(contentView(message, row));
        messageList.addView(row);
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    private View contentView(IMMessage message, LinearLayout row) {
        Class<? extends MsgViewHolderBase> holder =
                message.getAttachment() == null ? null : NimUIKit.getMsgItemViewHolder(message.getAttachment().getClass());
        if (holder != null) {
            try {
                return holder.getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(adapter)
                        .bind(this, row, message, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        TextView text = new TextView(this);
        text.setText(message.getContent());
        return text;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        foreground = account;
        NIMClient.getService(MsgService.class).setChattingAccount(account, SessionTypeEnum.P2P);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        foreground = null;
        NIMClient.getService(MsgService.class).setChattingAccount(null, SessionTypeEnum.P2P);
    }

    @Subscribe
    public void onStopEvent(StopEvent event) {
        stopped = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
        EventBus.getDefault().unregister(this);
        if (isMatch) {
            EventBus.getDefault().removeStickyEvent(StartSession.class);
            if (!stopped) {
                CloseSession close = new CloseSession();
                close.lastTime = System.currentTimeMillis() - startTime;
                EventBus.getDefault().post(close);
            }
        }
        super.onDestroy();
    }
}
