// Stand-in for the NetEase IM SDK (NIM) link to its cloud: a WebSocket to the server stand-in's IM
// relay (System property remeet.server + "remeet/im"), JSON text frames. Sessions and recent
// contacts are kept in memory; observers are told on the main thread.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.SdkContext;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One shared instance serves the auth, message and observer services. login drops any earlier
 * socket, and for a different account all sessions too, then opens the relay socket. It reports
 * success on the first "login" frame, or failure if that socket fails first. Unlike the NIM SDK,
 * history and recent contacts live only in memory and are lost on logout or in a new process. A
 * dropped socket is never reopened. sendMessage returns nothing, and a frame sent with no open
 * socket is dropped without error. Incoming messages and notifications are always peer-to-peer.
 */
final class RelayClient implements AuthService, MsgService, MsgServiceObserve {
    static final RelayClient INSTANCE = new RelayClient();

    private final OkHttpClient http = new OkHttpClient();
    private WebSocket socket;
    private RequestCallback<LoginInfo> loginCallback;
    private String chatting;
    private MsgAttachmentParser parser;
    private final Map<String, List<IMMessage>> history = new HashMap<>();
    private final Map<String, RecentContact> recents = new HashMap<>();
    private final List<Observer<List<IMMessage>>> messageObservers = new ArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new ArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new ArrayList<>();

    @Override
    public void login(final LoginInfo info, RequestCallback<LoginInfo> callback) {
        if (!info.getAccount().equals(SdkContext.getAccount())) logout();
        else close();
        SdkContext.setAccount(info.getAccount());
        loginCallback = callback;
        HttpUrl url = HttpUrl.parse(System.getProperty("remeet.server", "https://203.0.113.10/") + "remeet/im").newBuilder()
                .addQueryParameter("account", info.getAccount())
                .addQueryParameter("token", info.getToken()).build();
        socket = http.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(final WebSocket webSocket, final String text) {
                onMain(() -> {
                    if (webSocket == socket) receive(info, JSON.parseObject(text));
                });
            }

            @Override
            public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
                onMain(() -> {
                    if (webSocket != socket) return;
                    socket = null;
                    RequestCallback<LoginInfo> cb = loginCallback;
                    loginCallback = null;
                    if (cb == null) return;
                    if (response != null) cb.onFailed(response.code());
                    else cb.onException(t);
                });
            }
        });
    }

    @Override
    public void logout() {
        close();
        SdkContext.setAccount(null);
        chatting = null;
        history.clear();
        recents.clear();
    }

    private void close() {
        if (socket != null) socket.close(1000, null);
        socket = null;
        loginCallback = null;
    }

    private void receive(LoginInfo info, JSONObject frame) {
        switch (frame.getString("type")) {
            case "login":
                RequestCallback<LoginInfo> cb = loginCallback;
                loginCallback = null;
                if (cb != null) cb.onSuccess(info);
                break;
            case "message":
                String attach = frame.getString("attach");
                IMMessage message = new IMMessage(frame.getString("uuid"), frame.getString("from"), SessionTypeEnum.P2P,
                        frame.getString("from"), MsgTypeEnum.valueOf(frame.getString("msgType").toLowerCase()),
                        frame.getString("content"), attach != null && parser != null ? parser.parse(attach) : null,
                        frame.getLongValue("time"));
                record(message, true);
                for (Observer<List<IMMessage>> o : new ArrayList<>(messageObservers)) {
                    o.onEvent(Collections.singletonList(message));
                }
                break;
            case "notification":
                CustomNotification notification = new CustomNotification();
                notification.setSessionId(frame.getString("from"));
                notification.setFromAccount(frame.getString("from"));
                notification.setSessionType(SessionTypeEnum.P2P);
                notification.setContent(frame.getString("content"));
                notification.setTime(frame.getLongValue("time"));
                for (Observer<CustomNotification> o : new ArrayList<>(notificationObservers)) {
                    o.onEvent(notification);
                }
                break;
        }
    }

    private void record(IMMessage message, boolean received) {
        String id = message.getSessionId();
        List<IMMessage> list = history.get(id);
        if (list == null) history.put(id, list = new ArrayList<>());
        list.add(message);
        RecentContact old = recents.get(id);
        int unread = (old == null ? 0 : old.getUnreadCount()) + (received && !id.equals(chatting) ? 1 : 0);
        putRecent(new RecentContact(message, unread));
    }

    private void putRecent(RecentContact recent) {
        recents.put(recent.getContactId(), recent);
        for (Observer<List<RecentContact>> o : new ArrayList<>(recentObservers)) {
            o.onEvent(Collections.singletonList(recent));
        }
    }

    @Override
    public void sendMessage(final IMMessage message, boolean resend) {
        JSONObject frame = new JSONObject();
        frame.put("type", "message");
        frame.put("uuid", message.getUuid());
        frame.put("to", message.getSessionId());
        frame.put("sessionType", message.getSessionType().name());
        frame.put("msgType", message.getMsgType().name().toUpperCase());
        frame.put("content", message.getContent());
        if (message.getAttachment() != null) frame.put("attach", message.getAttachment().toJson(true));
        frame.put("time", message.getTime());
        send(frame);
        onMain(() -> record(message, false));
    }

    @Override
    public void sendCustomNotification(CustomNotification notification) {
        JSONObject frame = new JSONObject();
        frame.put("type", "notification");
        frame.put("to", notification.getSessionId());
        frame.put("content", notification.getContent());
        frame.put("sendToOnlineUserOnly", notification.isSendToOnlineUserOnly());
        send(frame);
    }

    private void send(JSONObject frame) {
        if (socket != null) socket.send(frame.toJSONString());
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public List<IMMessage> queryMessageListBlock(String account) {
        List<IMMessage> list = history.get(account);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> list = new ArrayList<>(recents.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    @Override
    public void deleteRecentContact(RecentContact recent) {
        recents.remove(recent.getContactId());
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        RecentContact recent = recents.get(account);
        if (recent != null && recent.getUnreadCount() != 0) putRecent(new RecentContact(recent.getLastMessage(), 0));
    }

    @Override
    public int getTotalUnreadCount() {
        int count = 0;
        for (RecentContact recent : recents.values()) count += recent.getUnreadCount();
        return count;
    }

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chatting = account;
        if (account != null) clearUnreadCount(account, sessionType);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(messageObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe(notificationObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        observe(recentObservers, observer, register);
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }
}
