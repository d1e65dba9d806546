/* Stand-in server (see StandIn): the Popular feed, a video's detail and the view report. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class VideoRoutes implements Routes {

    /** Videos on one page of the Popular feed (pages count from 0). */
    static final int POPULAR_PAGE = 4;

    @Override
    public void register(Router r) {
        r.get("lannetro/v3/videos/popular", call -> {
            int page = number(call.param("page"), 0);
            Page<JsonObject> p = Store.page(feed(StandIn.store()), page, POPULAR_PAGE, 0);
            JsonArray data = new JsonArray();
            for (JsonObject v : p.rows) data.add(item(call, v));
            return Reply.dto(data, p.hasNext);
        });
        r.get("lannetro/video/v3/videos/detail", call -> {
            JsonObject v = StandIn.store().find("videos", "video_id", call.param("videoId"));
            return v == null ? Reply.dtoError("404", "no such video") : Reply.dto(item(call, v), false);
        });
        r.post("vshow/videos/v2/view", call -> {
            JsonObject report = call.json().deepCopy();
            JsonObject v = StandIn.store().find("videos", "video_id", call.param("video_id"));
            if (v != null) v.addProperty("views", number(string(v, "views"), 0) + 1);
            StandIn.store().table("views").add(report);
            return Reply.dto(null, false);
        });
    }

    /** The public videos, newest first. */
    static List<JsonObject> feed(Store store) {
        List<JsonObject> rows;
        synchronized (store.table("videos")) {
            rows = new ArrayList<>(store.table("videos"));
        }
        rows.removeIf(v -> number(string(v, "visibility"), 0) == 1 || number(string(v, "video_status"), 0) != 0);
        rows.sort(Comparator.comparingLong((JsonObject v) -> -number(string(v, "created_at"), 0L)));
        return rows;
    }

    /** A video as the app's AfVideoInfo reads it: the row, its author at top level and in userinfo, the viewer's like and follow. */
    static JsonObject item(Call call, JsonObject row) {
        Store store = StandIn.store();
        JsonObject v = row.deepCopy();
        String author = string(row, "user_id");
        JsonObject user = store.find("users", "user_id", author);
        JsonObject info = new JsonObject();
        info.addProperty("userid", author);
        if (user != null) {
            v.add("name", user.get("name"));
            v.add("avatar_url", user.get("avatar_url"));
            info.add("name", user.get("name"));
            info.add("avatar_url", user.get("avatar_url"));
            info.add("im_id", user.get("im_id"));
        }
        JsonObject me = call.user();
        boolean liked = me != null && has(store, "likes", "user_id", string(me, "user_id"), "video_id", string(row, "video_id"));
        boolean follows = me != null && has(store, "follows", "user_id", string(me, "user_id"), "follow_user_id", author);
        info.addProperty("follow_flag", follows ? 1 : 0);
        v.add("userinfo", info);
        v.addProperty("like_status", liked);
        v.addProperty("like_flag", liked ? 1 : 0);
        v.addProperty("follow_status", follows);
        v.add("created_time", row.get("created_at"));
        return v;
    }

    static boolean has(Store store, String kind, String f1, String v1, String f2, String v2) {
        synchronized (store.table(kind)) {
            for (JsonObject row : store.table(kind)) {
                if (v1.equals(string(row, f1)) && v2.equals(string(row, f2))) return true;
            }
        }
        return false;
    }

    static String string(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long number(String s, long otherwise) {
        try {
            return s == null ? otherwise : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static int number(String s, int otherwise) {
        return (int) number(s, (long) otherwise);
    }
}
