/*
 * Stand-in server (see StandIn): the editor's lists. Kinds: post_chartlet_categories {id, category_name} and
 * post_chartlets {chartlet_id, chartlet_name, category_id, cover_url} (the editor's stickers; each one's archive, a zip
 * of the picture it shows, is built when listed and served under files/ with its md5 unless the row sets its own),
 * text_colors (as the text panel's TextEditorColorBean reads them) and canvas_bgs (VideoCanvasPattern: canvas_bg_type 3 is a plain colour).
 */
package standin;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class EditorRoutes implements Routes {

    @Override
    public void register(Router r) {
        // The sticker panel: the categories, with a category's stickers, page_size a page from page_id 1.
        r.get("lannetro/video/post-chartlet/v2/getlist", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : StandIn.store().table("post_chartlets"))
                if (VideoRoutes.string(row, "category_id").equals(call.query("category_id"))) rows.add(row);
            Page<JsonObject> page = Store.page(rows, VideoRoutes.number(call.query("page_id"), 1),
                VideoRoutes.number(call.query("page_size"), 12), 1);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject row : page.rows) list.add(sticker(row));
            JsonObject data = new JsonObject();
            data.add("category_list", Reply.GSON.toJsonTree(StandIn.store().table("post_chartlet_categories")));
            data.add("post_chartlet_list", Reply.GSON.toJsonTree(list));
            JsonObject whole = new JsonObject();
            whole.addProperty("code", 0);
            whole.addProperty("msg", "success");
            whole.addProperty("has_next", page.hasNext);
            whole.add("data", data);
            return Reply.json(whole);
        });
        r.get("lannetro/video/text-color/getlist", call -> Reply.ok(StandIn.store().table("text_colors")));
        r.get("lannetro/video/canvas-bg/getlist", call -> Reply.ok(StandIn.store().table("canvas_bgs")));
    }

    /** A row as the app's RearSticker reads it, with the URL and md5 of a zip of its cover picture. */
    private static JsonObject sticker(JsonObject row) throws Exception {
        JsonObject o = row.deepCopy();
        String cover = VideoRoutes.string(row, "cover_url");
        byte[] zip = MvRoutes.zip("0.png", Files.readAllBytes(StandIn.store().file(cover.substring(cover.lastIndexOf('/') + 1)).toPath()));
        String md5 = MvRoutes.md5(zip);
        String name = "post-chartlet-" + VideoRoutes.string(row, "chartlet_id") + ".zip";
        StandIn.store().saveUpload(name, zip);
        o.addProperty("resource_address", StandIn.store().fileUrl(name));
        if (!o.has("resource_md5")) o.addProperty("resource_md5", md5);
        return o;
    }
}
