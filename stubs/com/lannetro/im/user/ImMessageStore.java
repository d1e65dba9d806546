// Stand-in for the IM SDK (com.lannetro.im, a vendor module no registry serves) and the client side of its
// message service: it keeps the signed-in user's conversations (imconversation.ImConversation) and messages
// (chatmessage.ChatMessageInfo), keyed by the peers' IM ids, and moves them through the app's IM host over HTTP:
// send (pictures are uploaded first), a pull of the messages newer than the last one held (with both users' app id,
// name and avatar, and the peers this user blocks), read marks, conversation deletes and the allow/block setting.
// Written from the app's wrapper (app.res5.ImChatManager), its caller beside PersonFragment's message count.
package com.lannetro.im.user;

import chatmessage.ChatMessageInfo;
import com.talriza.chat.im.model.message.IMMessage;
import imconversation.ImConversation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ImMessageStore {

    public static final ImMessageStore INSTANCE = new ImMessageStore();

    /** A failed request: the service's code and message, or -1 when it could not be reached. */
    public static final class ImException extends IOException {
        public final int code;

        ImException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient http = new OkHttpClient();
    private final Map<String, ImConversation> conversations = new LinkedHashMap<>();
    private String host;
    private String imId;
    private String token;
    private long lastSeq;

    private ImMessageStore() {
    }

    /** Signs in as imId; another user's conversations are dropped and are pulled again for this one. */
    public synchronized void login(String host, String imId, String token) {
        if (!imId.equals(this.imId) || !token.equals(this.token)) {
            conversations.clear();
            lastSeq = 0;
        }
        this.host = host;
        this.imId = imId;
        this.token = token;
    }

    public synchronized void logout() {
        conversations.clear();
        imId = null;
        token = null;
        lastSeq = 0;
    }

    /** The signed-in user's IM id, or null. */
    public synchronized String getCurrentUser() {
        return imId;
    }

    public synchronized Map<String, ImConversation> getConversations() {
        return new LinkedHashMap<>(conversations);
    }

    public synchronized ImConversation getConversation(String peer, boolean create) {
        ImConversation conversation = conversations.get(peer);
        if (conversation == null && create) {
            conversation = new ImConversation(peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }

    /** Messages sent from fromImId to toImId that this user holds. */
    public synchronized int getMessageCount(String toImId, String fromImId) {
        int count = 0;
        for (ImConversation conversation : conversations.values()) {
            for (ChatMessageInfo m : conversation.allMessages()) {
                if (m.getFrom().equals(fromImId) && m.getTo().equals(toImId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Sends a message of this user (uploading its picture first); on success it takes the service's id and time. */
    public void send(ChatMessageInfo message) throws IOException {
        JSONObject body = new JSONObject();
        try {
            if (message.getMessageType() == IMMessage.Type.IMAGE && message.getRemoteUrl() == null
                    && message.getLocalPath() != null) {
                File file = new File(message.getLocalPath());
                RequestBody bytes = RequestBody.create(MediaType.parse("application/octet-stream"),
                        java.nio.file.Files.readAllBytes(file.toPath()));
                JSONObject uploaded = (JSONObject) call(new Request.Builder()
                        .url(url("im/file/upload").newBuilder().addQueryParameter("name", file.getName()).build())
                        .post(bytes));
                message.setRemoteUrl(uploaded.getString("url"));
            }
            body.put("to", message.getTo());
            body.put("type", message.getMessageType().name());
            body.put("content", message.getContent());
            body.put("event", message.getEvent());
            body.put("params", new JSONObject(message.getParams()));
            body.put("remote_url", message.getRemoteUrl());
            body.put("width", message.getWidth());
            body.put("height", message.getHeight());
            body.put("attributes", new JSONObject(message.getAttributes()));
            JSONObject sent = (JSONObject) post("im/message/send", body);
            String localId = message.getMsgId();
            message.setMsgId(sent.getString("msg_id"));
            message.setCreateTime(sent.getLong("created_at"));
            ImConversation conversation = getConversation(message.getTo(), true);
            for (ChatMessageInfo m : conversation.allMessages()) {
                if (m.getMsgId().equals(localId)) {
                    conversation.remove(m);
                }
            }
            conversation.put(message);
        } catch (JSONException e) {
            throw new ImException(-1, e.getMessage());
        }
    }

    /** Pulls the messages newer than the last one held; returns those received from peers. */
    public List<ChatMessageInfo> sync() throws IOException {
        List<ChatMessageInfo> received = new ArrayList<>();
        String me = getCurrentUser();
        if (me == null) {
            return received;
        }
        long since;
        synchronized (this) {
            since = lastSeq;
        }
        try {
            JSONObject data = (JSONObject) call(new Request.Builder()
                    .url(url("im/message/sync").newBuilder().addQueryParameter("since", String.valueOf(since)).build()));
            JSONArray blocked = data.getJSONArray("blocked");
            JSONArray rows = data.getJSONArray("messages");
            synchronized (this) {
                if (!me.equals(imId)) {
                    return received;
                }
                for (ImConversation conversation : conversations.values()) {
                    conversation.setAllowed(true);
                }
                for (int i = 0; i < blocked.length(); i++) {
                    getConversation(blocked.getString(i), true).setAllowed(false);
                }
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ChatMessageInfo m = fromJson(row, me);
                    boolean isReceived = m.getTo().equals(me);
                    ImConversation conversation = getConversation(isReceived ? m.getFrom() : m.getTo(), true);
                    conversation.put(m);
                    lastSeq = Math.max(lastSeq, row.getLong("seq"));
                    JSONObject peer = row.optJSONObject(isReceived ? "from_user" : "to_user");
                    if (peer != null) {
                        conversation.setPeerUserId(peer.optString("user_id", conversation.getPeerUserId()));
                        conversation.setPeerName(peer.optString("name", conversation.getPeerName()));
                        conversation.setPeerAvatar(peer.optString("avatar_url", conversation.getPeerAvatar()));
                    }
                    if (isReceived) {
                        received.add(m);
                    }
                }
            }
        } catch (JSONException e) {
            throw new ImException(-1, e.getMessage());
        }
        return received;
    }

    /** Lets the peer send messages to this user, or blocks them. */
    public void setAllowed(String peer, boolean allowed) throws IOException {
        getConversation(peer, true).setAllowed(allowed);
        try {
            post("im/conversation/setting", new JSONObject().put("peer", peer).put("allow", allowed));
        } catch (JSONException e) {
            throw new ImException(-1, e.getMessage());
        }
    }

    /** Marks the peer's messages read, here and at the service. */
    public void markRead(String peer) throws IOException {
        ImConversation conversation = getConversation(peer, false);
        if (conversation == null || conversation.unreadCount() == 0) {
            return;
        }
        conversation.markAllRead();
        try {
            post("im/conversation/read", new JSONObject().put("peer", peer));
        } catch (JSONException e) {
            throw new ImException(-1, e.getMessage());
        }
    }

    /** Drops the conversation here; with deleteMessages its messages are deleted for this user at the service. */
    public void deleteConversation(String peer, boolean deleteMessages) throws IOException {
        synchronized (this) {
            conversations.remove(peer);
        }
        if (deleteMessages) {
            try {
                post("im/conversation/delete", new JSONObject().put("peer", peer));
            } catch (JSONException e) {
                throw new ImException(-1, e.getMessage());
            }
        }
    }

    private static ChatMessageInfo fromJson(JSONObject row, String me) throws JSONException {
        String from = row.getString("from");
        ChatMessageInfo m = new ChatMessageInfo(row.getString("msg_id"), from, row.getString("to"),
                IMMessage.Type.valueOf(row.getString("type")),
                (from.equals(me) ? IMMessage.Direct.SEND : IMMessage.Direct.RECEIVE).name(), row.getLong("created_at"));
        m.setExtra(IMMessage.Status.SUCCESS.name());
        m.setContent(row.optString("content"));
        m.setEvent(row.optString("event"));
        m.setParams(strings(row.optJSONObject("params")));
        m.setRemoteUrl(row.isNull("remote_url") ? null : row.optString("remote_url"));
        m.setWidth(row.optInt("width"));
        m.setHeight(row.optInt("height"));
        m.setRead(from.equals(me) || row.optBoolean("read"));
        for (Map.Entry<String, String> e : strings(row.optJSONObject("attributes")).entrySet()) {
            m.setAttribute(e.getKey(), e.getValue());
        }
        return m;
    }

    private static Map<String, String> strings(JSONObject object) throws JSONException {
        Map<String, String> map = new LinkedHashMap<>();
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        }
        return map;
    }

    private synchronized HttpUrl url(String path) throws ImException {
        if (token == null) {
            throw new ImException(-1, "not signed in");
        }
        return HttpUrl.get(host + path).newBuilder().addQueryParameter("token", token).build();
    }

    private Object post(String path, JSONObject body) throws IOException {
        return call(new Request.Builder().url(url(path)).post(RequestBody.create(JSON, body.toString())));
    }

    /** Runs the request and returns the envelope's data; a code other than 0 throws with that code. */
    private Object call(Request.Builder request) throws IOException {
        try (Response response = http.newCall(request.build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new ImException(-1, "HTTP " + response.code());
            }
            JSONObject envelope = new JSONObject(text);
            int code = envelope.optInt("code", -1);
            if (code != 0) {
                throw new ImException(code, envelope.optString("msg"));
            }
            return envelope.opt("data");
        } catch (JSONException e) {
            throw new ImException(-1, e.getMessage());
        }
    }
}
