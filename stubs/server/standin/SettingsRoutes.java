/*
 * Stand-in server (see StandIn): notification switch changes, privacy settings, feedback, photo reports, account
 * deletion, photo albums, the network check's hosts, and the H5 pages (plain files under stubs/server/h5) with the server calls those
 * pages make through the app's bridge. The help and report choices, video reports and the about address are
 * InteractRoutes'; the switches' list is ConfigRoutes'.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

final class SettingsRoutes implements Routes {

    @Override
    public void register(Router r) {
        // ConfigRoutes lists these rows (lannetro/msg/fcm/notify/config/getlist).
        r.post("lannetro/msg/fcm/notify/config/update", call -> {
            JsonElement body = JsonParser.parseString(call.body());
            if (!body.isJsonArray()) return Reply.api(400, "a list of switches is expected", null);
            JsonObject user = call.user();
            if (user == null) return Reply.api(110003, "token expired", null);
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject change = e.getAsJsonObject();
                JsonObject row = row("notice_settings", text(user, "user_id"), "notify_type", text(change, "notify_type"));
                row.add("effect_status", change.get("effect_status"));
            }
            return Reply.ok(null);
        });

        // Privacy: "contact_block" is kept on the user by the accounts routes (lannetro/contact/block/set).
        r.get("lannetro/common/config/privacy", call -> {
            JsonObject user = call.user();
            JsonObject config = new JsonObject();
            config.addProperty("is_recommend_to_friend", !"true".equals(text(user, "contact_block")));
            config.addProperty("is_block_stronger", "true".equals(text(user, "is_block_stranger")));
            JsonObject data = new JsonObject();
            data.add("privacy_config", config);
            return Reply.dto(data, false);
        });
        r.post("im/stranger/block", call -> {
            JsonObject user = call.user();
            if (user == null) return Reply.api(110003, "token expired", null);
            user.addProperty("is_block_stranger", String.valueOf(Boolean.parseBoolean(call.param("is_block_stranger"))));
            return Reply.ok(null);
        });

        r.post("lannetro/feedback", call -> {
            String description = call.param("description");
            if (description == null || description.trim().isEmpty()) return Reply.api(400, "description is empty", null);
            JsonObject row = received(call, "feedback", "type", "description", "score", "contact", "source");
            StandIn.store().table("feedback").add(row);
            return Reply.ok(null);
        });
        r.post("vpas/photo-album/report-violation", call -> {
            JsonObject row = received(call, "reports", "inform_type", "description", "album_id", "contact");
            row.addProperty("kind", "photo");
            StandIn.store().table("reports").add(row);
            return Reply.ok(null);
        });
        // A user's photo albums (kind "photo_albums", newest first), which the photo report starts from.
        r.get("vpas/photo-album/list-thumbnails", call -> {
            JsonArray thumbnails = new JsonArray();
            int size = Integer.parseInt(call.param("page_size"));
            for (JsonObject album : albums(call.param("user_id"), Long.MAX_VALUE)) {
                for (JsonElement photo : album.getAsJsonArray("photos")) {
                    if (thumbnails.size() == size) break;
                    JsonObject thumbnail = new JsonObject();
                    thumbnail.add("album_id", album.get("album_id"));
                    thumbnail.add("photo_id", photo.getAsJsonObject().get("photo_id"));
                    thumbnail.add("url", photo.getAsJsonObject().getAsJsonObject("default").get("url"));
                    thumbnails.add(thumbnail);
                }
            }
            return Reply.ok(thumbnails);
        });
        r.get("vpas/photo-album/list-albums", call -> {
            String ts = call.param("ts");
            List<JsonObject> older = albums(call.param("user_id"), "0".equals(ts) ? Long.MAX_VALUE : Long.parseLong(ts));
            Page<JsonObject> page = Store.page(older, 0, Integer.parseInt(call.param("page_size")), 0);
            JsonObject owner = StandIn.store().find("users", "user_id", call.param("user_id"));
            JsonObject data = new JsonObject();
            data.addProperty("user_id", call.param("user_id"));
            data.addProperty("id", call.param("user_id"));
            data.add("name", owner == null ? null : owner.get("name"));
            data.add("avatar", owner == null ? null : owner.get("avatar_url"));
            JsonArray rows = new JsonArray();
            for (JsonObject album : page.rows) {
                JsonObject row = album.deepCopy();
                row.addProperty("photo_num", String.valueOf(album.getAsJsonArray("photos").size()));
                rows.add(row);
            }
            data.add("photo_albums", rows);
            JsonObject whole = new JsonObject();
            whole.addProperty("code", 0);
            whole.addProperty("msg", "success");
            whole.addProperty("has_next", page.hasNext);
            whole.add("data", data);
            return Reply.json(whole);
        });
        r.post("lannetro/user/visitor/suspend-account", call -> {
            JsonObject user = call.user();
            if (user == null) return Reply.api(110003, "token expired", null);
            user.addProperty("suspended", true);
            StandIn.store().table("sessions").removeIf(s -> text(s, "user_id").equals(text(user, "user_id")));
            return Reply.ok(null);
        });

        // The network check: the app's own hosts answer; other sites are not reachable from here.
        r.get("", call -> Reply.ok(call.host()));
        r.get("images/logo.png", call -> Reply.file(StandIn.store().file("cover.png")));
        r.post("app/file/network/detection/upload", call -> {
            JsonObject row = received(call, "net_checks", "network_detection_result");
            Part file = call.part("file");
            row.addProperty("bytes", file == null ? 0 : file.bytes().length);
            StandIn.store().table("net_checks").add(row);
            return Reply.ok(null);
        });

        // The H5 pages the app opens by their fixed addresses, and what those pages ask the server for.
        r.get("aboutus/privacy", call -> page("privacy.html"));
        r.get("aboutus/terms", call -> page("terms.html"));
        r.get("about", call -> page("about.html"));
        r.get("app-logout/logTip", call -> page("logout-tip.html"));
        r.get("h5/policy", call -> {
            JsonObject policy = StandIn.store().find("policies", "name", call.param("name"));
            return policy == null ? Reply.api(404, "no such page", null) : Reply.ok(policy);
        });
        r.get("h5/account", call -> {
            JsonObject user = call.user();
            if (user == null) return Reply.api(110003, "token expired", null);
            JsonObject data = new JsonObject();
            data.add("user_id", user.get("user_id"));
            data.add("name", user.get("name"));
            data.addProperty("videos", count("videos", "user_id", text(user, "user_id")));
            data.addProperty("followers", count("follows", "follow_user_id", text(user, "user_id")));
            return Reply.ok(data);
        });
    }

    private static Reply page(String name) {
        return Reply.file(new File(System.getProperty("user.dir"), "stubs/server/h5/" + name));
    }

    /** The session's user id, or "" for a visitor. */
    private static String owner(Call call) {
        JsonObject user = call.user();
        return user == null ? "" : text(user, "user_id");
    }

    /** The owner's row of a kind with field = value, made when there is none. */
    private static JsonObject row(String kind, String owner, String field, String value) {
        List<JsonObject> rows = StandIn.store().table(kind);
        synchronized (rows) {
            for (JsonObject row : rows) {
                if (owner.equals(text(row, "user_id")) && value.equals(text(row, field))) return row;
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", owner);
            row.addProperty(field, value);
            rows.add(row);
            return row;
        }
    }

    /** A row of what a form or JSON post carried: the named fields, the sender, and its pictures as kept files. */
    private static JsonObject received(Call call, String kind, String... fields) throws Exception {
        JsonObject row = new JsonObject();
        row.addProperty("id", StandIn.store().nextId(kind));
        row.addProperty("user_id", owner(call));
        for (String f : fields) {
            String v = call.param(f);
            if (v != null) row.addProperty(f, v);
        }
        JsonArray pictures = new JsonArray();
        for (int i = 1; call.part("file" + i) != null; i++) {
            var part = call.part("file" + i);
            String name = row.get("id").getAsString() + "-" + i + "-" + new File(String.valueOf(part.filename())).getName();
            StandIn.store().saveUpload(name, part.bytes());
            pictures.add(StandIn.store().fileUrl(name));
        }
        row.add("pictures", pictures);
        row.addProperty("created_at", System.currentTimeMillis());
        return row;
    }

    /** The user's albums made before the time [before] (ms), newest first. */
    private static List<JsonObject> albums(String userId, long before) {
        List<JsonObject> rows = new java.util.ArrayList<>();
        synchronized (StandIn.store().table("photo_albums")) {
            for (JsonObject album : StandIn.store().table("photo_albums")) {
                if (text(album, "user_id").equals(userId) && album.get("create_time").getAsLong() < before) rows.add(album);
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return rows;
    }

    private static int count(String kind, String field, String value) {
        int n = 0;
        List<JsonObject> rows = StandIn.store().table(kind);
        synchronized (rows) {
            for (JsonObject row : rows) if (value.equals(text(row, field))) n++;
        }
        return n;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
