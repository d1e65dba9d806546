/*
 * Stand-in server (see StandIn): MV templates and MV cut templates. The MV categories, the templates of a category
 * (pages of MV_PAGE from page 1), a template's details, the cut templates and their details, the share entrance
 * of the MV pages, and the A/B test groups (ab_tests: "mv_processes" group A makes MV templates in the MV maker,
 * B in the MV cut pages). Kinds: mv_categories {id, category_name}, mvs {mv_id, mv_type (0 template, 2 cut), title,
 * mv_category_ids, width, height, fps, seconds, slots (cut: [{type 0 picture / 1 clip, seconds}]), min/max_picture_num,
 * min_android_version, ...}. Each template's archive is built here from its row and served as a file: material_url
 * is a zip of data.json (the template's size, frame rate and length, one image asset a picture), merge.mp4 and
 * bg.mp3 (a cut template's also res/data.json, which its compose reads); a cut template's ui_zip_url is a zip of
 * MVSources.json (its slots). md5 and ui_zip_md5 are the md5 of the zips served, unless the row sets its own.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class MvRoutes implements Routes {

    /** Templates on one page of a category (the app asks for the next page while has_next is true). */
    static final int MV_PAGE = 10;

    @Override
    public void register(Router r) {
        r.get("lannetro/common/config/mv-h5-entrance", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("type", VideoRoutes.number(call.param("page_type"), 0));
            data.addProperty("status", 0);
            return Reply.ok(data);
        });
        r.get("lannetro/common/config/ab", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : rows("ab_tests")) data.add(t);
            return Reply.ok(data);
        });
        r.get("lannetro/video/mv-category/list", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : rows("mv_categories")) data.add(c);
            return list(data, false);
        });
        r.get("lannetro/video/mv/v2/list", call -> {
            String category = call.param("mv_category_id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject mv : rows("mvs")) {
                if (mvType(mv) != 2 && (category == null || Store.strings(mv.get("mv_category_ids")).contains(category))) {
                    rows.add(mv);
                }
            }
            return page(rows, (int) VideoRoutes.number(call.param("page_num"), 1));
        });
        r.get("lannetro/video/video-mv/list", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject mv : rows("mvs")) if (mvType(mv) == 2) rows.add(mv);
            return page(rows, (int) VideoRoutes.number(call.param("page_id"), 1));
        });
        r.get("lannetro/video/mv/detail", MvRoutes::detail);
        r.get("lannetro/video/video-mv/detail", MvRoutes::detail);
    }

    private static Reply detail(Call call) throws Exception {
        JsonObject mv = StandIn.store().find("mvs", "mv_id", call.param("mv_id"));
        if (mv == null) return Reply.api(404, "no such mv", null);
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.add("data", info(mv));
        return Reply.json(o);
    }

    private static Reply page(List<JsonObject> rows, int page) throws Exception {
        Page<JsonObject> p = Store.page(rows, page, MV_PAGE, 1);
        JsonArray list = new JsonArray();
        for (JsonObject mv : p.rows) list.add(info(mv));
        JsonObject data = new JsonObject();
        data.add("data_list", list);
        data.addProperty("has_next", p.hasNext);
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.add("data", data);
        return Reply.json(o);
    }

    /** A template as the app's MvDetailInfo reads it, with the URLs and md5s of the archives built for it. */
    static JsonObject info(JsonObject mv) throws Exception {
        JsonObject o = mv.deepCopy();
        String id = VideoRoutes.string(mv, "mv_id");
        Store store = StandIn.store();
        byte[] material = materialZip(mv);
        String name = "mv-" + id + "-" + md5(material).substring(0, 8) + ".zip";
        store.saveUpload(name, material);
        o.addProperty("material_url", store.fileUrl(name));
        if (!mv.has("md5")) o.addProperty("md5", md5(material));
        if (mvType(mv) == 2) {
            byte[] ui = uiZip(mv);
            String uiName = "mv-" + id + "-ui-" + md5(ui).substring(0, 8) + ".zip";
            store.saveUpload(uiName, ui);
            o.addProperty("ui_zip_url", store.fileUrl(uiName));
            if (!mv.has("ui_zip_md5")) o.addProperty("ui_zip_md5", md5(ui));
        }
        if (!o.has("video_url")) o.addProperty("video_url", store.fileUrl("clip.mp4"));
        if (!o.has("picture_url")) o.addProperty("picture_url", store.fileUrl("cover.png"));
        return o;
    }

    /** data.json: a Lottie composition of the template's size, frame rate and length, one image asset a slot. */
    private static byte[] materialZip(JsonObject mv) throws Exception {
        int fps = (int) num(mv, "fps", 15);
        JsonObject data = new JsonObject();
        data.addProperty("v", "5.5.2");
        data.addProperty("fr", fps);
        data.addProperty("ip", 0);
        data.addProperty("op", fps * num(mv, "seconds", 4));
        data.addProperty("w", num(mv, "width", 360));
        data.addProperty("h", num(mv, "height", 640));
        JsonArray assets = new JsonArray();
        int pictures = mvType(mv) == 2 ? slots(mv).size() : (int) num(mv, "max_picture_num", 1);
        for (int i = 0; i < pictures; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", "image_" + i);
            a.addProperty("w", num(mv, "width", 360));
            a.addProperty("h", num(mv, "height", 640));
            a.addProperty("u", "images/");
            a.addProperty("p", "img_" + i + ".png");
            assets.add(a);
        }
        data.add("assets", assets);
        data.add("layers", new JsonArray());
        File media = StandIn.store().file("clip.mp4").getParentFile();
        byte[] json = data.toString().getBytes(StandardCharsets.UTF_8);
        byte[] merge = Files.readAllBytes(new File(media, "clip.mp4").toPath());
        byte[] bg = Files.readAllBytes(new File(media, "bg.mp3").toPath());
        // a cut template's preview reads the top folder, its compose the res folder
        return mvType(mv) == 2 ? zip("data.json", json, "merge.mp4", merge, "bg.mp3", bg, "res/data.json", json)
            : zip("data.json", json, "merge.mp4", merge, "bg.mp3", bg);
    }

    /** MVSources.json: one source and one asset of the same id a slot (source type 0 a picture, 1 a clip), with its frames. */
    private static byte[] uiZip(JsonObject mv) throws Exception {
        int fps = (int) num(mv, "fps", 15);
        JsonArray sources = new JsonArray();
        JsonArray assets = new JsonArray();
        int i = 0;
        for (JsonElement e : slots(mv)) {
            JsonObject slot = e.getAsJsonObject();
            JsonObject s = new JsonObject();
            s.addProperty("id", "image_" + i);
            s.addProperty("w", num(mv, "width", 360));
            s.addProperty("h", num(mv, "height", 640));
            s.addProperty("ty", num(slot, "type", 1));
            s.addProperty("op", Math.round(fps * Double.parseDouble(VideoRoutes.string(slot, "seconds"))));
            s.addProperty("crop", 1);
            sources.add(s);
            JsonObject a = new JsonObject();
            a.addProperty("id", "image_" + i);
            a.addProperty("e", 1);
            a.addProperty("u", "images/");
            a.addProperty("p", "img_" + i + ".png");
            a.addProperty("w", num(mv, "width", 360));
            a.addProperty("h", num(mv, "height", 640));
            a.add("op", s.get("op"));
            assets.add(a);
            i++;
        }
        JsonObject json = new JsonObject();
        json.addProperty("fr", fps);
        json.addProperty("pp", 0);
        json.add("sources", sources);
        json.add("assets", assets);
        return zip("MVSources.json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray slots(JsonObject mv) {
        return mv.has("slots") ? mv.getAsJsonArray("slots") : new JsonArray();
    }

    static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                ZipEntry entry = new ZipEntry((String) entries[i]);
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private static int mvType(JsonObject mv) {
        return (int) num(mv, "mv_type", 0);
    }

    private static long num(JsonObject o, String field, long otherwise) {
        return VideoRoutes.number(VideoRoutes.string(o, field), otherwise);
    }

    private static List<JsonObject> rows(String kind) {
        List<JsonObject> table = StandIn.store().table(kind);
        synchronized (table) {
            return new ArrayList<>(table);
        }
    }

    /** The HttpUtils envelope with has_next at its root. */
    private static Reply list(JsonElement data, boolean hasNext) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.add("data", data);
        o.addProperty("has_next", hasNext);
        return Reply.json(o);
    }
}
