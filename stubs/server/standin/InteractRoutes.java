/*
 * Stand-in server (see StandIn): what a viewer does with a video: like, follow, comments, share and download links,
 * report and its choices, not interested, deleting and pinning one's own video; and the Following and Nearby lists.
 * Follow's reqType: 1 follows, 0 unfollows (FollowRequest, PageParamsHolder and the Following tab send it so).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.VideoRoutes.has;
import static standin.VideoRoutes.item;
import static standin.VideoRoutes.number;
import static standin.VideoRoutes.string;

/**
 * Registers handlers on the Router that read and change rows of the shared store tables, keyed by
 * string ids such as user_id and video_id, and answer through Reply. Likes, follows and comment
 * likes are set by a request type, so repeating a like or an unlike leaves the rows unchanged.
 * Like and comment counters move through add, which never lets them drop below zero. Likes,
 * follows and comments aimed at another user also add a notices row. Following keeps its offset in
 * a cursors row keyed by list name and user token, so a load-more continues from the pages already
 * sent for that token.
 */
final class InteractRoutes implements Routes {

    /** Users on one page of the Following tab, and the videos shown for each. */
    static final int FOLLOWING_PAGE = 5;
    static final int FOLLOWING_VIDEOS = 3;
    /** Videos on one page of Nearby (pages count from 1). */
    static final int NEARBY_PAGE = 6;

    @Override
    public void register(Router r) {
        r.post("vshow/videos/v2/like", call -> {
            JsonObject me = call.user();
            JsonObject video = store().find("videos", "video_id", call.param("video_id"));
            if (me == null) return Reply.dtoError("110003", "login required");
            if (video == null) return Reply.dtoError("404", "no such video");
            String uid = string(me, "user_id"), vid = string(video, "video_id");
            boolean liked = has(store(), "likes", "user_id", uid, "video_id", vid);
            boolean like = number(call.param("req_type"), 1) == 1;
            if (like && !liked) {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", uid);
                row.addProperty("video_id", vid);
                store().table("likes").add(row);
                add(video, "likes", 1);
                notice(string(video, "user_id"), uid, "like", vid, null, null);
            } else if (!like && liked) {
                remove("likes", "user_id", uid, "video_id", vid);
                add(video, "likes", -1);
            }
            return Reply.dto(null, false);
        });
        r.post("vshow/users/checklike", call -> {
            JsonObject me = call.user();
            JsonArray likes = new JsonArray();
            for (String vid : Store.strings(call.json().get("videoIds"))) {
                if (me != null && has(store(), "likes", "user_id", string(me, "user_id"), "video_id", vid)) likes.add(vid);
            }
            JsonObject data = new JsonObject();
            data.add("likes", likes);
            return Reply.ok(data);
        });
        r.post("vshow/users/checkfollow", call -> {
            JsonObject me = call.user();
            JsonArray followeds = new JsonArray(), followers = new JsonArray();
            for (String uid : Store.strings(call.json().get("userIds"))) {
                if (me == null) continue;
                if (has(store(), "follows", "user_id", string(me, "user_id"), "follow_user_id", uid)) followeds.add(uid);
                if (has(store(), "follows", "user_id", uid, "follow_user_id", string(me, "user_id"))) followers.add(uid);
            }
            JsonObject data = new JsonObject();
            data.add("followeds", followeds);
            data.add("followers", followers);
            return Reply.ok(data);
        });
        r.post("vshow/user/follow", call -> {
            JsonObject me = call.user();
            String other = call.json().has("userId") ? string(call.json(), "userId") : null;
            if (me == null) return Reply.dtoError("110003", "login required");
            if (store().find("users", "user_id", other) == null) return Reply.dtoError("404", "no such user");
            String uid = string(me, "user_id");
            boolean follows = has(store(), "follows", "user_id", uid, "follow_user_id", other);
            boolean follow = number(string(call.json(), "reqType"), 1) == 1;
            if (follow && !follows && !uid.equals(other)) {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", uid);
                row.addProperty("follow_user_id", other);
                store().table("follows").add(row);
                notice(other, uid, "follow", null, null, null);
            } else if (!follow && follows) {
                remove("follows", "user_id", uid, "follow_user_id", other);
            }
            return Reply.dto(null, false);
        });

        r.get("vshow/video/v3/commentlist", call -> {
            String vid = call.param("video_id"), parent = call.param("parent_id");
            JsonObject video = store().find("videos", "video_id", vid);
            if (video == null) return Reply.api(404, "no such video", null);
            parent = parent == null ? "" : parent;
            int size = number(call.param("page_size"), 10);
            long before = number(call.param("start_time"), 0L);
            List<JsonObject> rows = new ArrayList<>();
            synchronized (store().table("comments")) {
                for (JsonObject c : store().table("comments")) {
                    if (vid != null && vid.equals(string(c, "video_id")) && parent.equals(orEmpty(string(c, "parent_id")))) rows.add(c);
                }
            }
            // Newest first; a page goes on from the last one's created time; the sticky comment leads the first page.
            rows.sort(Comparator.comparingLong((JsonObject c) -> -number(string(c, "created_at"), 0L)));
            JsonObject sticky = store().find("comments", "comment_id", call.param("comment_id"));
            List<JsonObject> page = new ArrayList<>();
            if (sticky != null && before == 0 && rows.remove(sticky)) page.add(sticky);
            for (JsonObject c : rows) {
                if (page.size() >= size) break;
                if (before == 0 || number(string(c, "created_at"), 0L) < before) page.add(c);
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : page) list.add(comment(call, c));
            JsonObject data = new JsonObject();
            data.addProperty("comment_count", number(string(video, "comment_count"), 0L));
            data.add("list", list);
            return Reply.ok(data);
        });
        r.post("vshow/video/comment", call -> {
            JsonObject me = call.user();
            JsonObject body = call.json();
            JsonObject video = store().find("videos", "video_id", string(body, "video_id"));
            if (me == null) return Reply.api(110003, "login required", null);
            if (video == null) return Reply.api(404, "no such video", null);
            String content = orEmpty(string(body, "content")).trim();
            if (content.isEmpty()) return Reply.api(400, "empty comment", null);
            JsonObject row = new JsonObject();
            row.addProperty("comment_id", store().nextId("comments"));
            row.add("video_id", video.get("video_id"));
            row.add("user_id", me.get("user_id"));
            row.addProperty("content", content);
            row.addProperty("created_at", System.currentTimeMillis());
            row.addProperty("likes", 0);
            row.addProperty("reply_to", orEmpty(string(body, "replyed_user_id")));
            row.addProperty("parent_id", orEmpty(string(body, "parent_id")));
            store().table("comments").add(row);
            add(video, "comment_count", 1);
            String to = row.get("reply_to").getAsString().isEmpty() ? string(video, "user_id") : string(row, "reply_to");
            notice(to, string(me, "user_id"), "comment", string(video, "video_id"), string(row, "comment_id"), content);
            return Reply.ok(comment(call, row));
        });
        r.post("vshow/video/commentlike", call -> {
            JsonObject me = call.user();
            JsonObject c = store().find("comments", "comment_id", string(call.json(), "comment_id"));
            if (me == null) return Reply.api(110003, "login required", null);
            if (c == null) return Reply.api(404, "no such comment", null);
            String uid = string(me, "user_id"), cid = string(c, "comment_id");
            boolean liked = has(store(), "comment_likes", "user_id", uid, "comment_id", cid);
            boolean like = number(string(call.json(), "req_type"), 1) == 1;
            if (like && !liked) {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", uid);
                row.addProperty("comment_id", cid);
                store().table("comment_likes").add(row);
                add(c, "likes", 1);
            } else if (!like && liked) {
                remove("comment_likes", "user_id", uid, "comment_id", cid);
                add(c, "likes", -1);
            }
            return Reply.ok(null);
        });
        r.get("vshow/video/comment/delete", call -> {
            JsonObject me = call.user();
            JsonObject c = store().find("comments", "comment_id", call.param("comment_id"));
            if (me == null) return Reply.api(110003, "login required", null);
            if (c == null) return Reply.api(404, "no such comment", null);
            if (!string(me, "user_id").equals(string(c, "user_id"))) return Reply.api(403, "not your comment", null);
            store().table("comments").remove(c);
            JsonObject video = store().find("videos", "video_id", string(c, "video_id"));
            if (video != null) add(video, "comment_count", -1);
            return Reply.ok(null);
        });
        r.post("vshow/video/comment/pin", call -> {
            JsonObject me = call.user();
            JsonObject c = store().find("comments", "comment_id", string(call.json(), "comment_id"));
            JsonObject video = c == null ? null : store().find("videos", "video_id", string(c, "video_id"));
            if (me == null || video == null || !string(me, "user_id").equals(string(video, "user_id"))) {
                return Reply.dtoError("403", "only the video's author pins");
            }
            c.addProperty("pin", number(string(call.json(), "pin"), 0));
            return Reply.dto(null, false);
        });

        r.get("vshow/user/share/serverandresource", call -> Reply.ok(first("share_config")));
        r.get("lannetro/video/common-share-info/get", call -> {
            JsonObject video = store().find("videos", "video_id", call.param("video_id"));
            if (video == null) return Reply.api(404, "no such video", null);
            // No watermark is drawn here: the download links are the video's own file.
            JsonObject data = new JsonObject();
            data.addProperty("short_url", string(first("share_config"), "share_server_addr") + string(video, "video_id"));
            data.add("common_water_url", video.get("video_url"));
            data.add("ins_water_url", video.get("video_url"));
            return Reply.ok(data);
        });
        r.post("vshow/videos/share", call -> {
            JsonObject video = store().find("videos", "video_id", string(call.json(), "videoId"));
            if (video == null) return Reply.api(404, "no such video", null);
            add(video, "shares", Math.max(1, number(string(call.json(), "delta"), 1)));
            JsonObject row = call.json().deepCopy();
            if (call.user() != null) row.add("user_id", call.user().get("user_id"));
            store().table("shares").add(row);
            return Reply.ok(null);
        });

        r.get("vshow/user/report", call -> keep(call, "reports", "video_id", "report_type"));
        r.get("vshow/user/dislike", call -> keep(call, "dislikes", "video_id"));
        r.get("lannetro/user/inform/config/list", call -> {
            String type = call.param("data_type");
            JsonArray roots = new JsonArray();
            synchronized (store().table("inform_choices")) {
                for (JsonObject c : store().table("inform_choices")) {
                    if ((type == null || type.equals(string(c, "data_type"))) && orEmpty(string(c, "parent_id")).isEmpty()) {
                        roots.add(choice(c));
                    }
                }
            }
            return Reply.ok(roots);
        });
        r.post("lannetro/inform/video/save", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "login required", null);
            JsonObject row = new JsonObject();
            row.add("user_id", me.get("user_id"));
            for (String f : new String[] {"inform_type", "description", "video_id", "contact"}) row.addProperty(f, call.field(f));
            JsonArray files = new JsonArray();
            for (int i = 1; call.part("file" + i) != null; i++) {
                var p = call.part("file" + i);
                String name = store().nextId("uploads") + "-" + p.filename();
                store().saveUpload(name, p.bytes());
                files.add(store().fileUrl(name));
            }
            row.add("files", files);
            store().table("reports").add(row);
            return Reply.ok(null);
        });
        r.post("vshow/users/deletevideo", call -> {
            JsonObject video = own(call, string(call.json(), "videoId"));
            if (video == null) return Reply.api(403, "not your video", null);
            store().table("videos").remove(video);
            return Reply.ok(null);
        });
        r.get("lannetro/video/v3/users/switch-video-pin", call -> {
            JsonObject video = own(call, call.param("video_id"));
            if (video == null) return Reply.api(403, "not your video", null);
            video.addProperty("pinned", "true".equals(call.param("pinned")) || "1".equals(call.param("pinned")));
            return Reply.ok(null);
        });

        r.post("lannetro/video/home-following/v2/videolist", call -> {
            JsonObject me = call.user();
            List<JsonObject> followed = new ArrayList<>();
            if (me != null) {
                synchronized (store().table("follows")) {
                    for (JsonObject f : store().table("follows")) {
                        if (string(me, "user_id").equals(string(f, "user_id"))) {
                            JsonObject u = store().find("users", "user_id", string(f, "follow_user_id"));
                            if (u != null) followed.add(u);
                        }
                    }
                }
            }
            List<JsonObject> feed = VideoRoutes.feed(store());
            followed.sort(Comparator.comparingLong((JsonObject u) -> -latest(feed, string(u, "user_id"))));
            // A refresh starts again from the top; a load-more goes on from where this session's last page ended.
            JsonObject cursor = cursor(call.header("X-Lannetro-User-Token"), "following");
            boolean refresh = !call.json().has("is_refresh_request") || call.json().get("is_refresh_request").getAsBoolean();
            int offset = refresh ? 0 : (int) number(string(cursor, "offset"), 0L);
            Page<JsonObject> page = Store.page(followed, offset / FOLLOWING_PAGE, FOLLOWING_PAGE, 0);
            cursor.addProperty("offset", offset + page.rows.size());
            JsonArray data = new JsonArray();
            for (JsonObject u : page.rows) {
                String uid = string(u, "user_id");
                JsonObject entry = new JsonObject();
                entry.addProperty("user_id", uid);
                entry.add("name", u.get("name"));
                entry.add("avatar_url", u.get("avatar_url"));
                entry.addProperty("followers", count("follows", "follow_user_id", uid));
                entry.addProperty("latest_video_created_time", latest(feed, uid));
                entry.addProperty("followed", true);
                JsonArray videos = new JsonArray();
                int n = 0;
                for (JsonObject v : feed) {
                    if (!uid.equals(string(v, "user_id"))) continue;
                    if (n++ < FOLLOWING_VIDEOS) videos.add(item(call, v));
                }
                entry.addProperty("exists_other_videos", n > FOLLOWING_VIDEOS);
                entry.add("user_videos", videos);
                data.add(entry);
            }
            JsonObject whole = new JsonObject();
            whole.addProperty("code", 0);
            whole.addProperty("message", "success");
            whole.addProperty("has_next", page.hasNext);
            whole.add("data", data);
            return Reply.json(whole);
        });
        r.post("lannetro/video/nearby/list", call -> {
            JsonObject body = call.json();
            double lng = decimal(string(body, "lng")), lat = decimal(string(body, "lat"));
            List<JsonObject> rows = VideoRoutes.feed(store());
            rows.sort(Comparator.comparingDouble((JsonObject v) -> distance(v, lng, lat)));
            Page<JsonObject> page = Store.page(rows, number(string(body, "page"), 1), NEARBY_PAGE, 1);
            JsonArray data = new JsonArray();
            for (JsonObject v : page.rows) {
                JsonObject it = item(call, v);
                JsonObject near = new JsonObject();
                near.addProperty("distance", String.valueOf(Math.round(distance(v, lng, lat) * 1000))); // whole metres
                near.add("city", v.get("city"));
                near.add("cover_url", v.get("popular_picture_url"));
                it.add("nearby_info", near);
                data.add(it);
            }
            return Reply.dto(data, page.hasNext);
        });
    }

    private static Store store() {
        return StandIn.store();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static double decimal(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void add(JsonObject row, String field, long delta) {
        row.addProperty(field, Math.max(0, number(string(row, field), 0L) + delta));
    }

    private static void remove(String kind, String f1, String v1, String f2, String v2) {
        store().table(kind).removeIf(row -> v1.equals(string(row, f1)) && v2.equals(string(row, f2)));
    }

    private static long count(String kind, String field, String value) {
        synchronized (store().table(kind)) {
            return store().table(kind).stream().filter(row -> value.equals(string(row, field))).count();
        }
    }

    private static JsonObject first(String kind) {
        List<JsonObject> rows = store().table(kind);
        return rows.isEmpty() ? new JsonObject() : rows.get(0);
    }

    /** A notice to the receiver of another user's like, comment or follow. */
    private static void notice(String to, String from, String type, String vid, String cid, String content) {
        if (to == null || to.equals(from)) return;
        JsonObject n = new JsonObject();
        n.addProperty("notice_id", store().nextId("notices"));
        n.addProperty("user_id", to);
        n.addProperty("from_user_id", from);
        n.addProperty("type", type);
        n.addProperty("video_id", vid);
        n.addProperty("comment_id", cid);
        n.addProperty("content", content);
        n.addProperty("created_at", System.currentTimeMillis());
        n.addProperty("read", false);
        store().table("notices").add(n);
    }

    /** A comment as AfCommentInfo reads it: the row, its author, the viewer's like and its reply count. */
    private static JsonObject comment(Call call, JsonObject row) {
        JsonObject c = row.deepCopy();
        String cid = string(row, "comment_id");
        JsonObject author = store().find("users", "user_id", string(row, "user_id"));
        if (author != null) {
            c.add("name", author.get("name"));
            c.add("avatar_url", author.get("avatar_url"));
            c.add("sex", author.get("gender"));
        }
        JsonObject replied = store().find("users", "user_id", string(row, "reply_to"));
        if (replied != null) {
            c.add("replyed_user_id", replied.get("user_id"));
            c.add("replyed_user_name", replied.get("name"));
        }
        c.add("created_time", row.get("created_at"));
        JsonObject me = call.user();
        c.addProperty("like_status", me != null && has(store(), "comment_likes", "user_id", string(me, "user_id"), "comment_id", cid));
        c.addProperty("sub_count", count("comments", "parent_id", cid));
        return c;
    }

    private static JsonObject choice(JsonObject row) {
        JsonObject c = row.deepCopy();
        JsonArray children = new JsonArray();
        synchronized (store().table("inform_choices")) {
            for (JsonObject child : store().table("inform_choices")) {
                if (string(row, "inform_id").equals(string(child, "parent_id"))) children.add(choice(child));
            }
        }
        c.add("children", children);
        return c;
    }

    /** Keeps what a report-like request names, with its sender, and answers success. */
    private static Reply keep(Call call, String kind, String... fields) {
        JsonObject row = new JsonObject();
        JsonObject me = call.user();
        row.add("user_id", me == null ? null : me.get("user_id"));
        for (String f : fields) row.addProperty(f, call.param(f));
        store().table(kind).add(row);
        return Reply.ok(null);
    }

    /** The caller's own video of that id, or null. */
    private static JsonObject own(Call call, String vid) {
        JsonObject me = call.user();
        JsonObject video = store().find("videos", "video_id", vid);
        return me != null && video != null && string(me, "user_id").equals(string(video, "user_id")) ? video : null;
    }

    private static JsonObject cursor(String token, String list) {
        String key = list + ":" + orEmpty(token);
        JsonObject row = store().find("cursors", "key", key);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("key", key);
            store().table("cursors").add(row);
        }
        return row;
    }

    private static long latest(List<JsonObject> feed, String uid) {
        for (JsonObject v : feed) if (uid.equals(string(v, "user_id"))) return number(string(v, "created_at"), 0L);
        return 0L;
    }

    /** Kilometres between a video's place and the given one. */
    private static double distance(JsonObject v, double lng, double lat) {
        double la1 = Math.toRadians(decimal(string(v, "lat"))), la2 = Math.toRadians(lat);
        double dl = Math.toRadians(decimal(string(v, "lng")) - lng);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
