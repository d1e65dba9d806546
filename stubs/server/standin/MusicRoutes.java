/*
 * Stand-in server (see StandIn): the music pickers' lists. One page of sounds of a category with the categories
 * (the editor's music panel and MusicListActivity): category 0 is every sound, -1 the caller's collected sounds
 * (music_collects), another id the sounds whose row names that category_id. Kinds: sounds, music_categories.
 * A sound is given as the pickers' MediaEntity reads it (musicUrl, avatarUrl, artist, duration in ms).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MusicRoutes implements Routes {

    /** Sounds on one page of a category (pages count from 1). */
    static final int MUSIC_PAGE = 10;

    @Override
    public void register(Router r) {
        r.get("lannetro/video/music/total", call -> {
            String category = call.param("category_id") == null ? "0" : call.param("category_id");
            JsonObject me = call.user();
            List<JsonObject> sounds = new ArrayList<>();
            List<JsonObject> table = StandIn.store().table("sounds");
            synchronized (table) {
                for (JsonObject s : table) {
                    String id = VideoRoutes.string(s, "music_id");
                    boolean in = "0".equals(category)
                        || ("-1".equals(category) ? me != null && VideoRoutes.has(StandIn.store(), "music_collects",
                            "user_id", VideoRoutes.string(me, "user_id"), "music_id", id)
                            : category.equals(VideoRoutes.string(s, "category_id")));
                    if (in) sounds.add(entity(s));
                }
            }
            Page<JsonObject> p = Store.page(sounds, VideoRoutes.number(call.param("page_id"), 1), MUSIC_PAGE, 1);
            JsonObject data = new JsonObject();
            JsonArray categories = new JsonArray();
            for (JsonObject c : StandIn.store().table("music_categories")) categories.add(c);
            data.add("category_list", list(categories, false));
            JsonArray rows = new JsonArray();
            for (JsonObject s : p.rows) rows.add(s);
            data.add("music_list", list(rows, p.hasNext));
            return Reply.ok(data);
        });
    }

    private static JsonObject list(JsonArray rows, boolean hasNext) {
        JsonObject o = new JsonObject();
        o.add("list", rows);
        o.addProperty("has_next", hasNext);
        return o;
    }

    /** A sounds row as a MediaEntity (the row's duration is in seconds). */
    static JsonObject entity(JsonObject s) {
        JsonObject o = new JsonObject();
        o.add("music_id", s.get("music_id"));
        o.add("title", s.get("title"));
        o.add("artist", s.get("author"));
        o.add("musicUrl", s.get("music_url"));
        o.add("avatarUrl", s.get("cover"));
        o.add("logo_url", s.get("cover"));
        o.addProperty("duration", VideoRoutes.number(VideoRoutes.string(s, "duration"), 0L) * 1000);
        o.addProperty("subscribe_id", VideoRoutes.string(s, "music_id"));
        return o;
    }
}
