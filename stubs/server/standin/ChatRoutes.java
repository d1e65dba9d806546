/*
 * Stand-in server (see StandIn): the IM service that the chat SDK stand-in (com.lannetro.im.user.ImMessageStore)
 * talks to (messages between users by IM id, read marks, deletes, the peers a user blocks, pictures), and the
 * inbox's requests: notices by kind with unread counts and clear, official news and tutorials.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ChatRoutes implements Routes {

    /** The app's notice type numbers, in the order of the notices' kinds. */
    private static final int[] TYPES = {1, 2, 3, 8};
    private static final String[] KINDS = {"like", "comment", "follow", "duet"};
    /** News and tutorials on one page. */
    static final int NEWS_PAGE = 20;

    @Override
    public void register(Router r) {
        r.post("im/message/send", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            Store store = StandIn.store();
            JsonObject in = call.json();
            String from = string(me, "im_id");
            String to = string(in, "to");
            if (store.find("users", "im_id", to) == null) return Reply.api(20404, "no such user", null);
            if (blocks(to, from)) return Reply.api(20001, "the user does not take your messages", null);
            JsonObject m = new JsonObject();
            String id = store.nextId("im_messages");
            m.addProperty("msg_id", id);
            m.addProperty("seq", Long.parseLong(id));
            m.addProperty("from", from);
            m.addProperty("to", to);
            for (String key : new String[] {"type", "content", "event", "params", "remote_url", "width", "height", "attributes"}) {
                if (in.has(key)) m.add(key, in.get(key));
            }
            m.addProperty("created_at", System.currentTimeMillis());
            m.addProperty("read", false);
            m.add("deleted_by", new JsonArray());
            store.table("im_messages").add(m);
            return Reply.ok(m);
        });
        r.get("im/message/sync", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            String imId = string(me, "im_id");
            long since = number(call.query("since"), 0L);
            JsonArray messages = new JsonArray();
            for (JsonObject m : rows("im_messages")) {
                boolean mine = imId.equals(string(m, "from")) || imId.equals(string(m, "to"));
                if (mine && number(string(m, "seq"), 0L) > since && !deletedBy(m).contains(new JsonPrimitive(imId))) {
                    JsonObject out = m.deepCopy();
                    out.add("from_user", user(string(m, "from")));
                    out.add("to_user", user(string(m, "to")));
                    messages.add(out);
                }
            }
            JsonArray blocked = new JsonArray();
            for (JsonObject b : rows("im_blocks")) {
                if (imId.equals(string(b, "im_id"))) blocked.add(b.get("peer"));
            }
            JsonObject data = new JsonObject();
            data.add("messages", messages);
            data.add("blocked", blocked);
            return Reply.ok(data);
        });
        r.post("im/conversation/read", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            for (JsonObject m : rows("im_messages")) {
                if (string(me, "im_id").equals(string(m, "to")) && call.param("peer").equals(string(m, "from"))) {
                    m.addProperty("read", true);
                }
            }
            return Reply.ok(null);
        });
        r.post("im/conversation/delete", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            String imId = string(me, "im_id");
            String peer = call.param("peer");
            for (JsonObject m : rows("im_messages")) {
                if ((imId.equals(string(m, "from")) && peer.equals(string(m, "to")))
                        || (imId.equals(string(m, "to")) && peer.equals(string(m, "from")))) {
                    deletedBy(m).add(imId);
                }
            }
            return Reply.ok(null);
        });
        r.post("im/conversation/setting", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            String imId = string(me, "im_id");
            String peer = call.param("peer");
            List<JsonObject> blocks = StandIn.store().table("im_blocks");
            synchronized (blocks) {
                blocks.removeIf(b -> imId.equals(string(b, "im_id")) && peer.equals(string(b, "peer")));
                if (!Boolean.parseBoolean(call.param("allow"))) {
                    JsonObject b = new JsonObject();
                    b.addProperty("im_id", imId);
                    b.addProperty("peer", peer);
                    blocks.add(b);
                }
            }
            return Reply.ok(null);
        });
        r.post("im/file/upload", call -> {
            if (call.user() == null) return Reply.api(110003, "token expired", null);
            String name = StandIn.store().nextId("uploads") + "_" + call.query("name");
            StandIn.store().saveUpload(name, call.bytes());
            JsonObject data = new JsonObject();
            data.addProperty("url", StandIn.store().fileUrl(name));
            return Reply.ok(data);
        });

        r.get("lannetro/msg/message/unread/num", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            String[] keys = {"likes_unread_num", "comments_unread_num", "followers_unread_num", "duet_unread_num"};
            JsonObject data = new JsonObject();
            for (int i = 0; i < KINDS.length; i++) {
                int unread = 0;
                for (JsonObject n : notices(me, KINDS[i])) {
                    if (!Boolean.parseBoolean(string(n, "read"))) unread++;
                }
                data.addProperty(keys[i], unread);
            }
            return Reply.ok(data);
        });
        r.post("lannetro/msg/message/v2/list", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            String kind = kind(call.param("type"));
            long before = number(call.param("message_id"), 0L);
            int size = (int) number(call.param("page_size"), 50L);
            JsonArray data = new JsonArray();
            for (JsonObject n : notices(me, kind)) {
                if (data.size() < size && (before <= 0 || number(string(n, "notice_id"), 0L) < before)) {
                    data.add(notice(me, n));
                    n.addProperty("read", true);
                }
            }
            return Reply.ok(data);
        });
        r.post("lannetro/msg/record/v2/report", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "token expired", null);
            String kind = kind(call.param("type"));
            long clear = number(call.param("clear_id"), 0L);
            long read = number(call.param("read_id"), 0L);
            List<JsonObject> table = StandIn.store().table("notices");
            for (JsonObject n : notices(me, kind)) {
                long id = number(string(n, "notice_id"), 0L);
                if (id <= read) n.addProperty("read", true);
                if (id <= clear) table.remove(n);
            }
            return Reply.ok(null);
        });
        r.get("lannetro/msg/official/news/list", call -> {
            int query = (int) number(call.query("query_type"), 1L);
            JsonObject data = new JsonObject();
            data.add("official_news", news(query == 1 || query == 2 ? "news" : null, call.query("timestamp")));
            data.add("tutorial_news", news(query == 1 || query == 3 ? "tutorial" : null, call.query("timestamp")));
            return Reply.ok(data);
        });
    }

    /** Whether the user with IM id imId blocks the messages of peer. */
    private static boolean blocks(String imId, String peer) {
        for (JsonObject b : rows("im_blocks")) {
            if (imId.equals(string(b, "im_id")) && peer.equals(string(b, "peer"))) return true;
        }
        return false;
    }

    /** The user of an IM id as the chat shows them: id, name, avatar. */
    private static JsonObject user(String imId) {
        JsonObject u = StandIn.store().find("users", "im_id", imId);
        JsonObject out = new JsonObject();
        if (u != null) {
            out.add("user_id", u.get("user_id"));
            out.add("name", u.get("name"));
            out.add("avatar_url", u.get("avatar_url"));
        }
        return out;
    }

    /** The notice kind of an app notice type number ("1" like, "2" comment, "3" follow, "8" duet), or null. */
    private static String kind(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (String.valueOf(TYPES[i]).equals(type)) return KINDS[i];
        }
        return null;
    }

    /** The user's notices of a kind, newest first. */
    private static List<JsonObject> notices(JsonObject me, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : rows("notices")) {
            if (string(me, "user_id").equals(string(n, "user_id")) && string(n, "type").equals(kind)) out.add(n);
        }
        out.sort(Comparator.comparingLong((JsonObject n) -> -number(string(n, "notice_id"), 0L)));
        return out;
    }

    /** A notice as the app's NoticeInfo reads it: who, when, the video and comment it is about, read and follow-back state. */
    private static JsonObject notice(JsonObject me, JsonObject n) {
        Store store = StandIn.store();
        String from = string(n, "from_user_id");
        JsonObject user = store.find("users", "user_id", from);
        JsonObject out = new JsonObject();
        out.addProperty("id", from);
        out.addProperty("message_id", number(string(n, "notice_id"), 0L));
        out.addProperty("create_time", number(string(n, "created_at"), 0L));
        out.addProperty("type", TYPES[java.util.Arrays.asList(KINDS).indexOf(string(n, "type"))]);
        out.addProperty("user_id", from);
        out.addProperty("user_name", user == null ? "" : string(user, "name"));
        out.addProperty("avatar_url", user == null ? "" : string(user, "avatar_url"));
        out.addProperty("title", string(n, "content"));
        JsonObject body = new JsonObject();
        String videoId = string(n, "video_id");
        JsonObject video = store.find("videos", "video_id", videoId);
        body.addProperty("video_id", videoId);
        body.addProperty("picture_url", video == null ? "" : string(video, "picture_url"));
        body.addProperty("comments", string(n, "content"));
        body.addProperty("comment_id", string(n, "comment_id"));
        out.add("body", body);
        out.addProperty("read_status", Boolean.parseBoolean(string(n, "read")));
        boolean followsBack = false;
        for (JsonObject f : rows("follows")) {
            if (string(me, "user_id").equals(string(f, "user_id")) && from.equals(string(f, "follow_user_id"))) followsBack = true;
        }
        out.addProperty("follow_status", followsBack ? 1 : 0);
        return out;
    }

    /** One page of news of a kind ("news" or "tutorial"; null gives none), newest first, older than the timestamp when one is given. */
    private static JsonObject news(String kind, String timestamp) {
        long before = number(timestamp, 0L);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : rows("news")) {
            if (string(n, "kind").equals(kind) && (before <= 0 || number(string(n, "create_time"), 0L) < before)) rows.add(n);
        }
        rows.sort(Comparator.comparingLong((JsonObject n) -> -number(string(n, "create_time"), 0L)));
        Page<JsonObject> page = Store.page(rows, 0, NEWS_PAGE, 0);
        JsonArray list = new JsonArray();
        for (JsonObject n : page.rows) list.add(n);
        JsonObject out = new JsonObject();
        out.addProperty("has_next", page.hasNext);
        out.add("list", list);
        return out;
    }

    /** The IM ids of the users who deleted a message (kept on the row). */
    private static JsonArray deletedBy(JsonObject m) {
        if (!m.has("deleted_by")) m.add("deleted_by", new JsonArray());
        return m.getAsJsonArray("deleted_by");
    }

    private static List<JsonObject> rows(String kind) {
        List<JsonObject> table = StandIn.store().table(kind);
        synchronized (table) {
            return new ArrayList<>(table);
        }
    }

    private static String string(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long number(String text, long otherwise) {
        try {
            return text == null || text.isEmpty() ? otherwise : (long) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
