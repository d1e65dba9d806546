/*
 * Stand-in server (see StandIn): the create hub's trends list (the shoot modes, paged, each naming the kind of
 * screen its "use" opens: RECORD, DUET, MV ...). Kind: shoot_modes. A mode's duet or MV row lends it its cover and
 * video, so the list shows what the store holds. Also the duet list and the recorder's makeups (kind: makeups), each
 * makeup with an archive built from its row and served under files/.
 */
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class CreateRoutes implements Routes {

    @Override
    public void register(Router r) {
        r.get("lannetro/video/shoot/v5/mode/list", call -> {
            Page<JsonObject> page = Store.page(StandIn.store().table("shoot_modes"),
                (int) VideoRoutes.number(call.param("page_id"), 1), 10, 1);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : page.rows) list.add(mode(row));
            JsonObject data = new JsonObject();
            data.add("list", Reply.GSON.toJsonTree(list));
            data.addProperty("rec_type", "");
            return Reply.dto(data, page.hasNext);
        });
        // The duet list: the categories (duet_categories), the tutorial and one category's duets (0: all), 10 a page
        // from 1, most joined first, each as DuetInfo reads it with its most viewed joined video.
        r.get("lannetro/video/duet/v2/aggslist", call -> {
            String category = call.param("category_id");
            List<JsonObject> duets = new ArrayList<>();
            for (JsonObject d : StandIn.store().table("duets")) {
                if ("0".equals(category) || category.equals(VideoRoutes.string(d, "category_id"))) duets.add(duetInfo(call, d));
            }
            duets.sort((a, b) -> Long.compare(b.get("duet_join_num").getAsLong(), a.get("duet_join_num").getAsLong()));
            Page<JsonObject> page = Store.page(duets, (int) VideoRoutes.number(call.param("page_id"), 1), 10, 1);
            JsonObject list = new JsonObject();
            list.add("list", Reply.GSON.toJsonTree(page.rows));
            list.addProperty("has_next", page.hasNext);
            JsonObject categories = new JsonObject();
            categories.add("list", Reply.GSON.toJsonTree(StandIn.store().table("duet_categories")));
            categories.addProperty("has_next", false);
            JsonObject data = new JsonObject();
            data.add("duet_list", list);
            data.add("category_list", categories);
            data.addProperty("tutorial_video_url", "");
            return Reply.dto(data, page.hasNext);
        });
        // The recorder's makeups (kind: makeups), each as Makeups reads it; the list whatever its type, a detail by id.
        r.get("lannetro/video/makeup/list", call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : StandIn.store().table("makeups")) list.add(makeup(row));
            return Reply.ok(Reply.GSON.toJsonTree(list));
        });
        r.get("lannetro/video/makeup/detail", call -> {
            JsonObject m = StandIn.store().find("makeups", "id", call.param("id"));
            return m == null ? Reply.api(404, "no such makeup", null) : Reply.ok(makeup(m));
        });
    }

    /** A makeup row with the URL and md5 of the archive built for it: one config.txt naming the makeup. */
    private static JsonObject makeup(JsonObject row) throws Exception {
        byte[] zip = MvRoutes.zip("config.txt", VideoRoutes.string(row, "title").getBytes(StandardCharsets.UTF_8));
        String md5 = MvRoutes.md5(zip);
        String name = "makeup-" + VideoRoutes.string(row, "id") + "-" + md5.substring(0, 8) + ".zip";
        StandIn.store().saveUpload(name, zip);
        JsonObject o = row.deepCopy();
        o.addProperty("resource_url", StandIn.store().fileUrl(name));
        if (!o.has("md5")) o.addProperty("md5", md5);
        return o;
    }

    private static JsonObject duetInfo(Call call, JsonObject d) {
        String id = VideoRoutes.string(d, "duet_video_id");
        List<String> listed = Store.strings(d.get("video_ids"));
        JsonObject hottest = null;
        long views = 0, joined = 0;
        for (JsonObject v : VideoRoutes.feed(StandIn.store())) {
            if (!id.equals(VideoRoutes.string(v, "duet_video_id")) && !listed.contains(VideoRoutes.string(v, "video_id"))) continue;
            joined++;
            long n = VideoRoutes.number(VideoRoutes.string(v, "views"), 0);
            views += n;
            if (hottest == null || n > VideoRoutes.number(VideoRoutes.string(hottest, "views"), 0)) hottest = v;
        }
        JsonObject o = new JsonObject();
        o.addProperty("duet_video_id", id);
        o.add("duet_title", d.get("title"));
        o.add("duet_desc", d.get("desc"));
        o.add("duet_video_url", d.get("video_url"));
        o.add("duet_picture_url", d.get("picture_url"));
        o.add("duet_popular_picture_url", d.get("picture_url"));
        o.add("duet_user_id", d.get("user_id"));
        o.add("duet_music_id", d.get("music_id"));
        o.add("duet_video_status", d.get("video_status"));
        o.addProperty("duet_join_num", joined);
        o.addProperty("duet_view_num", views);
        if (hottest != null) {
            JsonObject item = VideoRoutes.item(call, hottest);
            item.add("duet_camera_type", d.get("duet_camera_type"));
            o.add("duet_hottest_video_detail", item);
        }
        return o;
    }

    private static JsonObject mode(JsonObject row) {
        JsonObject o = row.deepCopy();
        String id = VideoRoutes.string(row, "mode_type_id");
        JsonObject duet = "DUET".equals(VideoRoutes.string(row, "mode_type"))
            ? StandIn.store().find("duets", "duet_video_id", id) : null;
        if (duet != null) {
            o.add("picture_url", duet.get("picture_url"));
            o.add("duet_video_url", duet.get("video_url"));
            o.add("duet_camera_type", duet.get("duet_camera_type"));
        }
        JsonObject mv = StandIn.store().find("mv_templates", "agg_id", id);
        if (mv != null && VideoRoutes.string(row, "mode_type").contains("MV")) o.add("picture_url", mv.get("agg_cover"));
        return o;
    }
}
