/* Stand-in server (see StandIn): the publish chain. Block uploads of a video, cover, music or photo-album zip
 * (vshow/file/upload, lannetro/file/pic-album-zip/upload), the md5 and client-id checks, and vshow/video/save,
 * which adds the post to the videos table; lannetro/video/activity/list, the hashtags whose title holds the query. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static standin.VideoRoutes.number;
import static standin.VideoRoutes.string;

final class PublishRoutes implements Routes {

    /** A file whose blocks are arriving: its bytes so far and the received spans (start to end, end exclusive). */
    private static final class Upload {
        byte[] data;
        final TreeMap<Long, Long> spans = new TreeMap<>();
    }

    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    @Override
    public void register(Router r) {
        r.post("vshow/file/upload", call -> block(call, false));
        r.post("lannetro/file/pic-album-zip/upload", call -> block(call, true));
        // the mention page's list: the users the caller follows, latest follow first, older than the page's cursor
        r.get("lannetro/user/follow-list/get", call -> {
            long before = number(call.param("timestamp"), 0L);
            // a copy: an unfollow may remove a row while the loop walks it by index
            List<JsonObject> follows = new ArrayList<>(StandIn.store().table("follows")), users = new ArrayList<>();
            for (int i = 0; i < follows.size(); i++) {
                JsonObject f = follows.get(i), user = AccountRoutes.userById(string(f, "follow_user_id"));
                long time = f.has("created_at") ? number(string(f, "created_at"), 0L) : i + 1;
                if (user == null || !string(f, "user_id").equals(call.param("user_id")) || before > 0 && time >= before) continue;
                JsonObject out = AccountRoutes.brief(user, AccountRoutes.viewer(call));
                out.add("id", user.get("user_id"));
                out.addProperty("follow_time", time);
                users.add(out);
            }
            users.sort(Comparator.comparingLong((JsonObject o) -> -o.get("follow_time").getAsLong()));
            return Reply.dto(users, false);
        });
        r.get("vshow/file/v2/check", call -> {
            JsonObject row = StandIn.store().find("uploads", "md5", call.param("md5"));
            JsonObject data = new JsonObject();
            JsonArray url = new JsonArray();
            if (row != null) url.add(entry(row));
            data.addProperty("exists", row != null);
            data.add("url", url);
            return Reply.ok(data);
        });
        r.get("vshow/video/exists/check", call -> {
            JsonObject v = StandIn.store().find("videos", "client_video_unique_id", call.param("client_video_unique_id"));
            JsonObject data = new JsonObject();
            data.addProperty("exists", v != null);
            if (v != null) data.add("video_id", v.get("video_id"));
            return Reply.ok(data);
        });
        r.post("vshow/video/save", PublishRoutes::save);
        r.get("lannetro/video/activity/list", call -> {
            String query = call.param("query") == null ? "" : call.param("query").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonObject tag : StandIn.store().table("hashtags")) {
                String title = string(tag, "activity_title");
                if (title != null && title.toLowerCase().contains(query)) found.add(tag.deepCopy());
            }
            return Reply.dto(found, false);
        });
    }

    /** One block: "X-Content-Range: bytes start-end/total" (end inclusive). A block that completes the file
     *  answers 200 with the file's URL (a zip: one URL per picture); any other answers 201 with the spans held. */
    private static Reply block(Call call, boolean album) throws Exception {
        String range = call.header("X-Content-Range");
        String session = call.header("Session-ID");
        if (range == null || session == null) return Reply.status(400, "no range or session");
        String[] parts = range.replace("bytes", "").trim().split("[-/]");
        long start = Long.parseLong(parts[0].trim());
        long total = Long.parseLong(parts[2].trim());
        byte[] body = call.bytes();
        Upload u = uploads.computeIfAbsent(session, k -> new Upload());
        byte[] whole;
        synchronized (u) {
            if (u.data == null || u.data.length != total) {
                u.data = new byte[(int) total];
                u.spans.clear();
            }
            System.arraycopy(body, 0, u.data, (int) start, Math.min(body.length, (int) (total - start)));
            add(u.spans, start, Math.min(start + body.length, total));
            if (!(u.spans.size() == 1 && u.spans.firstKey() == 0 && u.spans.firstEntry().getValue() == total)) {
                StringBuilder held = new StringBuilder();
                for (Map.Entry<Long, Long> s : u.spans.entrySet()) {
                    if (held.length() > 0) held.append(',');
                    held.append(s.getKey()).append('-').append(s.getValue()).append('/').append(total);
                }
                return Reply.status(201, "").header("range", held.toString());
            }
            uploads.remove(session);
            whole = u.data;
        }
        String md5 = md5(whole);
        if (!album) return Reply.ok(string(keep(md5, extension(call), whole), "cdn_url"));
        JsonArray pictures = new JsonArray();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(whole))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                byte[] picture = zip.readAllBytes();
                String name = e.getName();
                pictures.add(entry(keep(md5(picture), name.contains(".") ? name.substring(name.lastIndexOf('.')) : "", picture)));
            }
        }
        keep(md5, ".zip", whole);
        return Reply.ok(pictures);
    }

    /** Merges [start, end) into the held spans. */
    private static void add(TreeMap<Long, Long> spans, long start, long end) {
        Map.Entry<Long, Long> before = spans.floorEntry(start);
        if (before != null && before.getValue() >= start) {
            start = before.getKey();
            end = Math.max(end, before.getValue());
        }
        for (Map.Entry<Long, Long> next; (next = spans.ceilingEntry(start)) != null && next.getKey() <= end; ) {
            end = Math.max(end, next.getValue());
            spans.remove(next.getKey());
        }
        spans.put(start, end);
    }

    /** Saves a finished file under its md5 and records it in "uploads". */
    private static JsonObject keep(String md5, String ext, byte[] bytes) throws Exception {
        Store store = StandIn.store();
        store.saveUpload(md5 + ext, bytes);
        JsonObject row = store.find("uploads", "md5", md5);
        if (row != null) return row;
        row = new JsonObject();
        row.addProperty("md5", md5);
        row.addProperty("cdn_url", store.fileUrl(md5 + ext));
        row.addProperty("size", bytes.length);
        synchronized (store.table("uploads")) {
            store.table("uploads").add(row);
        }
        return row;
    }

    private static JsonObject entry(JsonObject upload) {
        JsonObject o = new JsonObject();
        o.add("md5", upload.get("md5"));
        o.add("cdn_url", upload.get("cdn_url"));
        return o;
    }

    private static String extension(Call call) {
        String d = call.header("Content-Disposition");
        String name = d == null ? "" : d.replaceAll(".*filename=\"?([^\"]*)\"?.*", "$1");
        return name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** Checks the sign, then adds the post to "videos" with its caption, hashtags, mentions and pictures. */
    private static Reply save(Call call) throws Exception {
        JsonObject b = call.json();
        String token = b.has("token") ? string(b, "token") : "";
        String signed = token + string(b, "ts") + string(b, "fileMd5") + string(b, "videoTitle") + string(b, "videoHeight")
                + string(b, "videoWidth") + string(b, "videoDuration") + string(b, "userId");
        if (!md5(signed.getBytes("UTF-8")).equals(string(b, "sign"))) return Reply.api(1, "sign error", null);
        JsonObject user = call.user();
        if (user == null || !string(user, "user_id").equals(string(b, "userId"))) {
            return Reply.api(110003, "token expired", null);
        }
        Store store = StandIn.store();
        JsonObject v = new JsonObject();
        String id = store.nextId("videos");
        v.addProperty("video_id", id);
        v.add("video_url", b.get("videoUrl"));
        v.add("picture_url", b.get("imageUrl"));
        v.add("popular_picture_url", b.get("imageUrl"));
        v.addProperty("video_width", number(string(b, "videoWidth"), 0));
        v.addProperty("video_height", number(string(b, "videoHeight"), 0));
        v.addProperty("duration", number(string(b, "videoDuration"), 0L));
        v.add("title", b.get("videoTitle"));
        v.add("user_id", b.get("userId"));
        v.addProperty("created_at", System.currentTimeMillis());
        JsonArray ids = new JsonArray();
        JsonArray tags = new JsonArray();
        if (b.get("activityTitleList") instanceof JsonArray) {
            for (JsonElement t : b.getAsJsonArray("activityTitleList")) {
                JsonObject tag = hashtag(store, t.getAsString());
                ids.add(tag.get("activity_id"));
                tags.add(tag.deepCopy());
            }
        }
        v.add("hashtag_ids", ids);
        v.add("activity_list", tags);
        v.addProperty("music_id", b.has("musicId") ? string(b, "musicId") : "");
        for (String f : new String[] {"lng", "lat", "city", "visibility", "mention_list"}) if (b.has(f)) v.add(f, b.get(f));
        v.addProperty("client_video_unique_id", string(b, "clientVideoUniqueId"));
        v.addProperty("duet_video_id", string(b, "duetVideoId"));
        v.addProperty("mv_id", string(b, b.has("videoMvId") ? "videoMvId" : "mvId"));
        v.addProperty("video_status", 0);
        if (b.get("pic_album") instanceof JsonObject) {
            JsonArray album = new JsonArray();
            for (JsonElement p : b.getAsJsonObject("pic_album").getAsJsonArray("pic_list")) {
                JsonObject big = new JsonObject();
                big.add("big", p);
                album.add(big);
            }
            v.addProperty("video_type", 1);
            v.add("picture_album", album);
            v.add("music_id", b.getAsJsonObject("pic_album").get("music_id"));
        }
        for (String f : new String[] {"likes", "comment_count", "shares", "views"}) v.addProperty(f, 0);
        JsonObject duet = b.has("duetVideoId") ? store.find("videos", "video_id", string(b, "duetVideoId")) : null;
        synchronized (store.table("videos")) {
            store.table("videos").add(v);
        }
        if (duet != null && !string(duet, "user_id").equals(string(b, "userId"))) {
            JsonObject n = new JsonObject();
            n.addProperty("notice_id", store.nextId("notices"));
            n.add("user_id", duet.get("user_id"));
            n.add("from_user_id", b.get("userId"));
            n.addProperty("type", "duet");
            n.addProperty("video_id", id);
            n.addProperty("created_at", System.currentTimeMillis());
            n.addProperty("read", false);
            synchronized (store.table("notices")) {
                store.table("notices").add(n);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("videoId", id);
        data.addProperty("taskJson", "");
        data.add("musicId", v.get("music_id"));
        return Reply.ok(data);
    }

    /** The hashtag of that title, added to "hashtags" the first time it is used. */
    private static JsonObject hashtag(Store store, String title) {
        synchronized (store.table("hashtags")) {
            JsonObject tag = store.find("hashtags", "activity_title", title);
            if (tag == null) {
                tag = new JsonObject();
                tag.addProperty("activity_id", store.nextId("hashtags"));
                tag.addProperty("activity_title", title);
                store.table("hashtags").add(tag);
            }
            return tag;
        }
    }
}
