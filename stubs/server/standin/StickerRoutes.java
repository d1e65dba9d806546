/*
 * Stand-in server (see StandIn): the recorder's stickers (front chartlets). Kind: chartlets, each row a sticker as the
 * app's Sticker reads it (auto_id, chartlet_id, title, chartlet_desc, chartlet_url, chartlet_source, created_at).
 * Each sticker's archive is built from its row when listed and served under files/: one config.json naming the
 * sticker, which the effect engine's stand-in takes as it is. md5 is the served zip's md5 unless the row sets its own.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class StickerRoutes implements Routes {

    @Override
    public void register(Router r) {
        // The shoot list: every sticker, newest first; the caller's downloaded ones (buffer_list: chartlet_id, md5)
        // come back in change_list when their md5 changed and in off_shelf_list when the store no longer holds them.
        r.post("lannetro/video/front-chartlet/v2/shoot-list", call -> {
            List<JsonObject> shoot = new ArrayList<>(), changed = new ArrayList<>();
            List<String> gone = new ArrayList<>();
            for (JsonObject row : newest()) shoot.add(sticker(row));
            JsonElement buffer = call.json().get("buffer_list");
            if (buffer != null && buffer.isJsonArray()) {
                for (JsonElement e : buffer.getAsJsonArray()) {
                    String id = VideoRoutes.string(e.getAsJsonObject(), "chartlet_id");
                    JsonObject row = StandIn.store().find("chartlets", "chartlet_id", id);
                    if (row == null) {
                        gone.add(id);
                        continue;
                    }
                    JsonObject current = sticker(row);
                    if (!current.get("md5").getAsString().equals(VideoRoutes.string(e.getAsJsonObject(), "md5"))) changed.add(current);
                }
            }
            JsonObject data = new JsonObject();
            data.add("shoot_list", Reply.GSON.toJsonTree(shoot));
            data.add("change_list", Reply.GSON.toJsonTree(changed));
            data.add("off_shelf_list", Reply.GSON.toJsonTree(gone));
            return Reply.ok(data);
        });
        // The recommended stickers: the same rows, 10 a page from page_id 1.
        r.post("lannetro/video/front-chartlet/v2/recommend-list", call -> {
            Page<JsonObject> page = Store.page(newest(), (int) VideoRoutes.number(call.param("page_id"), 1), 10, 1);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : page.rows) list.add(sticker(row));
            JsonObject data = new JsonObject();
            data.add("list", Reply.GSON.toJsonTree(list));
            data.addProperty("has_next", page.hasNext);
            return Reply.ok(data);
        });
        // One sticker by its auto_id or its chartlet_id (chartletId from the create hub's links).
        r.get("lannetro/video/front-chartlet/getdetail", call -> {
            JsonObject row = row(call);
            return row == null ? Reply.api(210401, "sticker not found", null) : Reply.ok(sticker(row));
        });
        r.get("lannetro/video/front-chartlet/check", call ->
            row(call) == null ? Reply.api(210401, "sticker not found", null) : Reply.ok(null));
    }

    private static JsonObject row(Call call) {
        String auto = call.query("auto_id");
        if (auto != null) return StandIn.store().find("chartlets", "auto_id", auto);
        String id = call.query("chartlet_id") != null ? call.query("chartlet_id") : call.query("chartletId");
        return StandIn.store().find("chartlets", "chartlet_id", id);
    }

    private static List<JsonObject> newest() {
        List<JsonObject> rows = new ArrayList<>(StandIn.store().table("chartlets"));
        rows.sort((a, b) -> Long.compare(VideoRoutes.number(VideoRoutes.string(b, "created_at"), 0),
            VideoRoutes.number(VideoRoutes.string(a, "created_at"), 0)));
        return rows;
    }

    /** A row as the app's Sticker reads it, with the URL and md5 of the archive built for it. */
    static JsonObject sticker(JsonObject row) throws Exception {
        JsonObject o = row.deepCopy();
        JsonObject config = new JsonObject();
        config.add("name", row.get("title"));
        byte[] zip = MvRoutes.zip("config.json", config.toString().getBytes(StandardCharsets.UTF_8));
        String md5 = MvRoutes.md5(zip);
        String name = "sticker-" + VideoRoutes.string(row, "chartlet_id") + "-" + md5.substring(0, 8) + ".zip";
        StandIn.store().saveUpload(name, zip);
        o.addProperty("url", StandIn.store().fileUrl(name));
        if (!o.has("md5")) o.addProperty("md5", md5);
        return o;
    }
}
