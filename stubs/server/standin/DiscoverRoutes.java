/*
 * Stand-in server (see StandIn): discovery. The Explore page's banners, ranking boards and category items, the
 * search over users, hashtags, sounds, duets, stickers and MV templates, and the aggregate pages (hashtag, duet,
 * sound, sticker, MV) with their details, their two video lists and a sound's collect and subscribe.
 * Kinds: banners, boards, categories (item_types: the item kinds a tab lists), hashtags, sounds, duets, stickers,
 * mv_templates. A video belongs to an aggregate when its own field names it (hashtag_ids, music_id, duet_video_id,
 * chartlet_id, mv_id) or when the aggregate's row lists it in video_ids (the seed's links to the seeded videos).
 * Counts (views, joins, likes, followers) are computed from the videos, follows, music_collects tables.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Aggregate video lists, search results and category items are all built on videosOf, whose link
 * table pairs each aggregate kind's id field with the video field that names it; an aggregate's
 * views are the summed views of the matched videos and its joins are their count. Search
 * lowercases the query and matches substrings of each kind's listed fields; dataType 1 fills every
 * result list, other values fill only their own. Boards rank users by summed likes or by videos
 * joined to their duets, with ranks counting from 1. Collect deletes the user's pair and re-adds
 * it only for action 1; subscribe only adds.
 */
final class DiscoverRoutes implements Routes {

    /** Items on one page of an Explore category (pages count from 1). */
    static final int CATEGORY_PAGE = 6;
    /** Videos on one page of an aggregate page's list (the app takes fewer than 10 as the last page). */
    static final int VIDEO_PAGE = 10;

    @Override
    public void register(Router r) {
        r.get("lannetro/banner/v2/getlist", call -> {
            List<JsonObject> rows = rows("banners", b -> true);
            rows.sort(Comparator.comparingLong(b -> number(b, "position")));
            return Reply.ok(array(rows));
        });
        r.get("lannetro/search/v2/board-list", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject board : rows("boards", b -> true)) {
                JsonObject o = board.deepCopy();
                JsonArray avatars = new JsonArray();
                for (JsonObject u : ranking(string(board, "board_code"))) {
                    if (avatars.size() < 3) avatars.add(u.get("avatar_url"));
                }
                o.add("board_top_user_avatars", avatars);
                data.add(o);
            }
            return Reply.ok(data);
        });
        r.get("lannetro/search/v2/board-detail", call -> {
            String code = call.param("code");
            JsonObject board = StandIn.store().find("boards", "board_code", code);
            if (board == null) return Reply.api(404, "no such board", null);
            JsonObject o = board.deepCopy();
            JsonArray top = new JsonArray();
            JsonObject me = call.user();
            for (JsonObject u : ranking(code)) {
                if (top.size() < 10) top.add(u);
                if (me != null && string(me, "user_id").equals(string(u, "user_id"))) o.add("current_user", u);
            }
            o.add("board_top_users", top);
            JsonObject data = new JsonObject();
            data.add(code, o);
            return Reply.ok(data);
        });
        r.get("lannetro/search/v2/most-likes-videos", call -> {
            String id = call.param("id");
            List<JsonObject> videos = rows("videos", v -> id != null && id.equals(string(v, "user_id")));
            videos.sort(Comparator.comparingLong(v -> -number(v, "likes")));
            JsonArray data = new JsonArray();
            for (JsonObject v : videos) data.add(VideoRoutes.item(call, v));
            return followed(call, id, data);
        });
        r.get("lannetro/search/v2/most-joined-duets", call -> {
            String id = call.param("id");
            JsonArray data = new JsonArray();
            for (JsonObject d : rows("duets", d -> id != null && id.equals(string(d, "user_id")))) {
                JsonObject o = new JsonObject();
                o.add("duet_picture_url", d.get("picture_url"));
                o.add("duet_video_catagory", d.get("title"));
                o.add("duet_video_id", d.get("duet_video_id"));
                o.addProperty("duet_video_num", videosOf("duets", string(d, "duet_video_id")).size());
                data.add(o);
            }
            return followed(call, id, data);
        });
        r.get("lannetro/search/v2/catagory-list", call -> {
            int id = (int) number(call.param("category_id"), -1);
            int page = (int) number(call.param("page"), 1);
            List<JsonObject> items = categoryItems(call, id);
            items.sort(Comparator.comparingLong(i -> -number(i, "view_num")));
            Page<JsonObject> p = Store.page(items, page, CATEGORY_PAGE, 1);
            JsonObject data = new JsonObject();
            JsonArray valid = new JsonArray();
            for (JsonObject c : rows("categories", c -> true)) {
                JsonObject tab = new JsonObject();
                tab.add("category_id", c.get("category_id"));
                tab.add("category_title", c.get("category_title"));
                valid.add(tab);
            }
            data.add("valid", valid);
            data.add("list", array(p.rows));
            return list(data, p.hasNext);
        });
        r.get("lannetro/search/v2/range", call -> {
            String query = call.param("query") == null ? "" : call.param("query").toLowerCase(Locale.ROOT);
            int type = (int) number(call.param("dataType"), 1);
            int size = (int) number(call.param("pageSize"), 10);
            int page = (int) number(call.param("pageIndex"), 1);
            JsonObject data = new JsonObject();
            data.add("userList", search(type == 1 || type == 2, page, size, users(call, query)));
            data.add("activityList", search(type == 1 || type == 3, page, size, hashtags(query)));
            data.add("musicList", search(type == 1 || type == 4, page, size, sounds(call, query)));
            data.add("duetList", search(type == 1 || type == 5, page, size, duets(query)));
            data.add("stickerList", search(type == 1 || type == 7, page, size, aggs("stickers", 5, query)));
            data.add("mvList", search(type == 1 || type == 6, page, size, aggs("mv_templates", 6, query)));
            data.add("videoMvList", search(type == 1 || type == 8, page, size, aggs("mv_templates", 7, query)));
            return Reply.ok(data);
        });

        r.get("lannetro/video/activity/detail", call -> {
            JsonObject h = StandIn.store().find("hashtags", "activity_id", call.param("activity_id"));
            return h == null ? Reply.api(404, "no such hashtag", null) : Reply.ok(hashtag(h));
        });
        r.get("lannetro/video/duet/detail", call -> {
            JsonObject d = StandIn.store().find("duets", "duet_video_id", call.param("duet_video_id"));
            return d == null ? Reply.api(404, "no such duet", null) : Reply.ok(duet(d));
        });
        r.get("lannetro/video/music/detail", call -> {
            JsonObject s = StandIn.store().find("sounds", "music_id", call.param("music_id"));
            return s == null ? Reply.api(404, "no such sound", null) : Reply.ok(sound(call, s));
        });
        r.get("lannetro/video/agg/info", call -> {
            JsonObject a = agg(call.param("agg_type"), call.param("agg_id"));
            JsonObject o = new JsonObject();
            o.addProperty("code", a == null ? 404 : 0);
            o.addProperty("msg", a == null ? "no such aggregate" : "success");
            o.add("message", o.get("msg"));
            o.add("data", a == null ? null : aggBean(a, (int) number(call.param("agg_type"), 5)));
            return Reply.json(o);
        });

        r.get("lannetro/video/v3/activity/videolist", call -> videos(call, "hashtags", call.param("activity_id"),
            call.param("page_id"), call.param("order_type")));
        r.get("lannetro/video/music/videolist", call -> videos(call, "sounds", call.param("music_id"),
            call.param("page_id"), call.param("order_type")));
        r.get("lannetro/video/duet/videolist", call -> videos(call, "duets", call.param("duet_video_id"),
            call.param("page_id"), call.param("order_type")));
        r.get("lannetro/video/agg/video-list", call -> videos(call, "5".equals(call.param("agg_type")) ? "stickers" : "mv_templates",
            call.param("agg_id"), call.param("page"), call.param("order")));

        r.get("lannetro/video/music/collect", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "not logged in", null);
            String musicId = call.param("music_id");
            List<JsonObject> collects = StandIn.store().table("music_collects");
            synchronized (collects) {
                collects.removeIf(c -> string(me, "user_id").equals(string(c, "user_id")) && musicId.equals(string(c, "music_id")));
                if ("1".equals(call.param("action"))) collects.add(pair("user_id", string(me, "user_id"), "music_id", musicId));
            }
            return Reply.ok(null);
        });
        r.get("lannetro/video/music/subscribe", call -> {
            JsonObject me = call.user();
            if (me == null) return Reply.api(110003, "not logged in", null);
            String musicId = call.param("music_id");
            if (!VideoRoutes.has(StandIn.store(), "music_subscribes", "user_id", string(me, "user_id"), "music_id", musicId)) {
                StandIn.store().table("music_subscribes").add(pair("user_id", string(me, "user_id"), "music_id", musicId));
            }
            return Reply.ok(null);
        });
    }

    // ---- lists ----

    private static List<JsonObject> rows(String kind, Predicate<JsonObject> keep) {
        List<JsonObject> table = StandIn.store().table(kind);
        List<JsonObject> out = new ArrayList<>();
        synchronized (table) {
            for (JsonObject row : table) if (keep.test(row)) out.add(row);
        }
        return out;
    }

    /** An aggregate kind's id field and the video field that names it. */
    private static String[] link(String kind) {
        switch (kind) {
            case "hashtags": return new String[] {"activity_id", "hashtag_ids"};
            case "sounds": return new String[] {"music_id", "music_id"};
            case "duets": return new String[] {"duet_video_id", "duet_video_id"};
            case "stickers": return new String[] {"agg_id", "chartlet_id"};
            default: return new String[] {"agg_id", "mv_id"};
        }
    }

    /** The public videos of an aggregate (newest first): those whose field names it, and those its row lists. */
    private static List<JsonObject> videosOf(String kind, String id) {
        List<JsonObject> out = new ArrayList<>();
        if (id == null || id.isEmpty()) return out;
        String field = link(kind)[1];
        JsonObject aggregate = StandIn.store().find(kind, link(kind)[0], id);
        List<String> listed = Store.strings(aggregate == null ? null : aggregate.get("video_ids"));
        for (JsonObject v : VideoRoutes.feed(StandIn.store())) {
            JsonElement e = v.get(field);
            boolean named = e != null && e.isJsonArray() ? Store.strings(e).contains(id) : id.equals(string(v, field));
            if (named || listed.contains(string(v, "video_id"))) out.add(v);
        }
        return out;
    }

    /** One page of an aggregate's videos: order 1 by likes, else newest first (the feed's order). */
    private static Reply videos(Call call, String kind, String id, String page, String order) {
        List<JsonObject> rows = videosOf(kind, id);
        if ("1".equals(order)) rows.sort(Comparator.comparingLong(v -> -number(v, "likes")));
        Page<JsonObject> p = Store.page(rows, (int) number(page, 1), VIDEO_PAGE, 1);
        JsonArray data = new JsonArray();
        for (JsonObject v : p.rows) data.add(VideoRoutes.item(call, v));
        return list(data, p.hasNext);
    }

    private static JsonArray search(boolean asked, int page, int size, List<JsonObject> matches) {
        return asked ? array(Store.page(matches, page, size, 1).rows) : new JsonArray();
    }

    private static boolean matches(String query, JsonObject row, String... fields) {
        for (String f : fields) {
            String s = string(row, f);
            if (s != null && s.toLowerCase(Locale.ROOT).contains(query)) return true;
        }
        return false;
    }

    private static List<JsonObject> users(Call call, String query) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject me = call.user();
        for (JsonObject u : rows("users", u -> matches(query, u, "name", "lannetro_id"))) {
            String id = string(u, "user_id");
            JsonObject o = author(new JsonObject(), id);
            o.add("small_avatar_url", u.get("avatar_url"));
            o.add("lannetro_id", u.get("lannetro_id") == null ? u.get("user_id") : u.get("lannetro_id"));
            o.addProperty("followerNum", rows("follows", f -> id.equals(string(f, "follow_user_id"))).size());
            o.addProperty("publishedPassedNum", rows("videos", v -> id.equals(string(v, "user_id"))).size());
            o.addProperty("follow_flag", me != null && VideoRoutes.has(StandIn.store(), "follows", "user_id",
                string(me, "user_id"), "follow_user_id", id) ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    private static List<JsonObject> hashtags(String query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : rows("hashtags", h -> matches(query, h, "activity_title"))) out.add(hashtag(h));
        return out;
    }

    private static List<JsonObject> sounds(Call call, String query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : rows("sounds", s -> matches(query, s, "title", "author"))) out.add(sound(call, s));
        return out;
    }

    private static List<JsonObject> duets(String query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : rows("duets", d -> matches(query, d, "title"))) out.add(duet(d));
        return out;
    }

    /** Stickers (type 5) or MV templates of one agg_type (6 MV, 7 MV cut), as AggBeans. */
    private static List<JsonObject> aggs(String kind, int type, String query) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : rows(kind, a -> (type == 5 || number(a, "agg_type") == type) && matches(query, a, "agg_name"))) {
            out.add(aggBean(a, type));
        }
        return out;
    }

    private static List<JsonObject> categoryItems(Call call, int categoryId) {
        List<Long> types = new ArrayList<>();
        if (categoryId == -1) {
            for (long t = 1; t <= 7; t++) types.add(t);
        } else {
            JsonObject c = StandIn.store().find("categories", "category_id", String.valueOf(categoryId));
            if (c != null) for (String t : Store.strings(c.get("item_types"))) types.add(number(t, 0L));
        }
        List<JsonObject> items = new ArrayList<>();
        if (types.contains(1L)) for (JsonObject h : hashtags("")) items.add(item(1, h, "activity_info", "hashtags"));
        if (types.contains(2L)) for (JsonObject s : sounds(call, "")) items.add(item(2, s, "music_info", "sounds"));
        if (types.contains(3L)) for (JsonObject d : duets("")) items.add(item(3, d, "duet_info", "duets"));
        if (types.contains(4L)) {
            for (JsonObject v : VideoRoutes.feed(StandIn.store())) {
                JsonObject i = new JsonObject();
                i.addProperty("type", 4);
                i.add("view_num", v.get("views"));
                i.add("simple_desc", v.get("title"));
                i.add("video_info", VideoRoutes.item(call, v));
                items.add(i);
            }
        }
        for (int t = 5; t <= 7; t++) {
            if (!types.contains((long) t)) continue;
            for (JsonObject a : aggs(t == 5 ? "stickers" : "mv_templates", t, "")) {
                JsonObject i = item(t, a, "agg_info", t == 5 ? "stickers" : "mv_templates");
                i.add("simple_desc", a.get("agg_name"));
                items.add(i);
            }
        }
        return items;
    }

    /** A category item of a type around one aggregate: its views, joins and the avatars of its latest joiners. */
    private static JsonObject item(int type, JsonObject aggregate, String key, String kind) {
        List<JsonObject> videos = videosOf(kind, string(aggregate, link(kind)[0]));
        JsonObject i = new JsonObject();
        i.addProperty("type", type);
        i.addProperty("tag_type", 1);
        i.add("simple_desc", aggregate.get(type == 1 ? "activity_title" : "title"));
        i.addProperty("view_num", views(videos));
        i.addProperty("join_num", videos.size());
        JsonArray avatars = new JsonArray();
        for (JsonObject v : videos) {
            JsonObject u = StandIn.store().find("users", "user_id", string(v, "user_id"));
            if (u != null && avatars.size() < 3) avatars.add(u.get("avatar_url"));
        }
        i.add("avatar_urls", avatars);
        i.add(key, aggregate);
        return i;
    }

    // ---- aggregates as the app reads them ----

    private static JsonObject hashtag(JsonObject h) {
        JsonObject o = author(h.deepCopy(), string(h, "user_id"));
        List<JsonObject> videos = videosOf("hashtags", string(h, "activity_id"));
        o.addProperty("activity_view_num", views(videos));
        o.addProperty("activity_join_num", videos.size());
        JsonObject s = StandIn.store().find("sounds", "music_id", string(h, "music_id"));
        if (s != null) {
            o.add("music_url", s.get("music_url"));
            o.add("music_title", s.get("title"));
            o.add("music_picture_url", s.get("cover"));
        }
        return o;
    }

    private static JsonObject duet(JsonObject d) {
        JsonObject o = author(d.deepCopy(), string(d, "user_id"));
        List<JsonObject> videos = videosOf("duets", string(d, "duet_video_id"));
        o.addProperty("view_num", views(videos));
        o.addProperty("duetJoinNum", videos.size());
        return o;
    }

    private static JsonObject sound(Call call, JsonObject s) {
        JsonObject o = author(s.deepCopy(), string(s, "user_id"));
        String id = string(s, "music_id");
        List<JsonObject> videos = videosOf("sounds", id);
        o.add("picture_url", s.get("cover"));
        o.add("logo_url", s.get("cover"));
        // the music pickers' MediaEntity names (the music search lists them)
        o.add("musicUrl", s.get("music_url"));
        o.add("artist", s.get("author"));
        o.add("avatarUrl", s.get("cover"));
        o.addProperty("music_view_num", views(videos));
        o.addProperty("music_join_num", videos.size());
        if (!o.has("video_id") && !videos.isEmpty()) o.add("video_id", videos.get(0).get("video_id"));
        JsonObject me = call.user();
        boolean collected = me != null && VideoRoutes.has(StandIn.store(), "music_collects", "user_id", string(me, "user_id"), "music_id", id);
        o.addProperty("collect_status", collected ? 1 : 2);
        o.addProperty("subscribe_id", id);
        return o;
    }

    private static JsonObject agg(String aggType, String aggId) {
        return StandIn.store().find("5".equals(aggType) ? "stickers" : "mv_templates", "agg_id", aggId);
    }

    private static JsonObject aggBean(JsonObject a, int type) {
        JsonObject o = a.deepCopy();
        List<JsonObject> videos = videosOf(type == 5 ? "stickers" : "mv_templates", string(a, "agg_id"));
        o.addProperty("agg_type", type);
        o.addProperty("view_num", views(videos));
        o.addProperty("join_num", videos.size());
        JsonObject u = StandIn.store().find("users", "user_id", string(a, "user_id"));
        if (u != null) {
            o.add("user_name", u.get("name"));
            o.add("user_avatar", u.get("avatar_url"));
        }
        return o;
    }

    /** The author's keys at top level, as the app's second parse of the same object reads them. */
    private static JsonObject author(JsonObject o, String userId) {
        JsonObject u = StandIn.store().find("users", "user_id", userId);
        o.addProperty("user_id", userId);
        if (u != null) {
            o.add("name", u.get("name"));
            o.add("avatar_url", u.get("avatar_url"));
            o.addProperty("user_type", 0);
        }
        return o;
    }

    // ---- boards ----

    /** The board's users, best first: received likes (top creators) or videos joined to their duets (duet leaders). */
    private static List<JsonObject> ranking(String code) {
        boolean duets = "lannetro_board_dl".equals(code);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : rows("users", u -> true)) {
            String id = string(u, "user_id");
            JsonObject o = author(new JsonObject(), id);
            if (duets) {
                List<JsonObject> joined = new ArrayList<>();
                for (JsonObject d : rows("duets", d -> id.equals(string(d, "user_id")))) {
                    joined.addAll(videosOf("duets", string(d, "duet_video_id")));
                }
                if (joined.isEmpty()) continue;
                o.addProperty("duets", joined.size());
                JsonArray latest = new JsonArray();
                for (JsonObject v : joined) {
                    JsonObject joiner = StandIn.store().find("users", "user_id", string(v, "user_id"));
                    if (joiner != null && latest.size() < 3) latest.add(joiner.get("avatar_url"));
                }
                o.add("latest_joined_user_avatar", latest);
            } else {
                long likes = 0;
                for (JsonObject v : rows("videos", v -> id.equals(string(v, "user_id")))) likes += number(v, "likes");
                o.addProperty("likes", likes);
            }
            out.add(o);
        }
        out.sort(Comparator.comparingLong(o -> -number(o, duets ? "duets" : "likes")));
        for (int i = 0; i < out.size(); i++) {
            out.get(i).addProperty("rank", i + 1);
            out.get(i).addProperty("rank_diff", 0);
        }
        return out;
    }

    // ---- small helpers ----

    private static Reply followed(Call call, String userId, JsonArray data) {
        JsonObject me = call.user();
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.addProperty("is_followed", me != null && userId != null
            && VideoRoutes.has(StandIn.store(), "follows", "user_id", string(me, "user_id"), "follow_user_id", userId));
        o.add("data", data);
        return Reply.json(o);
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

    private static long views(List<JsonObject> videos) {
        long n = 0;
        for (JsonObject v : videos) n += number(v, "views");
        return n;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    private static String string(JsonObject o, String field) {
        return VideoRoutes.string(o, field);
    }

    private static long number(JsonObject o, String field) {
        return number(string(o, field), 0L);
    }

    private static long number(String s, long otherwise) {
        return VideoRoutes.number(s, otherwise);
    }
}
