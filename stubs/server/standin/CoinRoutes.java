/*
 * Stand-in server (see StandIn): the money service of the coins tab and the coin widgets. The common config's
 * money_h5_config names the task page, a zip of stubs/server/money that this file builds and serves; tasks
 * (coin_tasks) are started and finished per user (coin_records), play time is reported in circles
 * (coin_play_configs), and the balance is the sum of a user's records. Without a session the calls count for one
 * guest wallet. The widgets' own config (lannetro/common/config/money) is the money_configs row.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each handler reads copies of store tables, taken under the table's lock by rows, and records
 * coin activity only by appending rows to coin_records through add, one per user, task id and step
 * (start, finish or video). Whether a task is started or finished, how many play circles are used
 * and the step that view reports are all found by scanning those rows, so the appended rows are
 * the whole state. A second finish is refused before any coins are paid; /finish also needs a
 * start row, click-finish does not. h5Config zips the page folder in sorted file order with every
 * entry time set to 0, then stores the zip and adds its URL and MD5.
 */
final class CoinRoutes implements Routes {

    private static final String PAGE_DIR = "stubs/server/money";

    @Override
    public void register(Router r) {
        // The coin widgets' config (guide display limits, the play task's id): the money_configs row.
        r.get("lannetro/common/config/money", call -> Reply.dto(rows("money_configs").isEmpty() ? null : rows("money_configs").get(0), false));
        r.post("money/task/start", call -> {
            JsonObject task = task(call);
            if (task == null) return Reply.dtoError("240001", "no such task");
            String owner = owner(call), id = VideoRoutes.string(task, "task_id");
            if (record(owner, id, "finish") != null) return Reply.dtoError("240002", "task already finished");
            if (record(owner, id, "start") == null) add(owner, id, "start", 0);
            return Reply.dto(id, false);
        });
        r.post("money/task/finish", call -> finish(call, true));
        r.post("money/task/click-finish", call -> finish(call, false));
        r.get("money/task/banner-list", call -> {
            String owner = owner(call);
            List<Integer> types = new ArrayList<>();
            JsonArray banners = new JsonArray();
            for (JsonObject task : rows("coin_tasks")) {
                int type = VideoRoutes.number(VideoRoutes.string(task, "banner_type"), 0);
                if (!types.contains(type)) {
                    types.add(type);
                    JsonObject banner = new JsonObject();
                    banner.addProperty("banner_type", type);
                    banner.add("task_list", new JsonArray());
                    banners.add(banner);
                }
                banners.get(types.indexOf(type)).getAsJsonObject().getAsJsonArray("task_list").add(view(owner, task));
            }
            JsonObject data = new JsonObject();
            data.add("banner_list", banners);
            return Reply.dto(data, false);
        });
        r.post("money/task/report-view-video", call -> {
            JsonObject play = playConfig();
            String owner = owner(call);
            int total = VideoRoutes.number(VideoRoutes.string(play, "total_circle"), 0);
            int done = count(owner, "video");
            if (done >= total) return Reply.dtoError("240004", "play rewards used up");
            JsonArray viewed = call.json().has("view_video_list") && call.json().get("view_video_list").isJsonArray()
                ? call.json().getAsJsonArray("view_video_list") : new JsonArray();
            int award = viewed.size() == 0 ? 0 : VideoRoutes.number(VideoRoutes.string(play, "award_coin"), 0);
            if (award > 0) add(owner, "video", "video", award);
            JsonObject data = new JsonObject();
            data.addProperty("award_coin", award);
            data.addProperty("next_round", count(owner, "video") + 1);
            data.addProperty("next_circle", Math.min(count(owner, "video") + 1, total));
            data.addProperty("total_circle", total);
            data.addProperty("is_surprise", false);
            // the progress ring (1) while circles remain, else the red packet (0)
            data.addProperty("next_play_style", count(owner, "video") < total ? 1 : 0);
            data.addProperty("next_circle_duration", VideoRoutes.number(VideoRoutes.string(play, "circle_duration"), 30000L));
            return Reply.dto(data, false);
        });
        r.get("money/my-coin/get", call -> {
            JsonObject play = playConfig();
            String owner = owner(call);
            int coins = balance(owner);
            int rate = VideoRoutes.number(VideoRoutes.string(play, "coin_exchange_rate"), 1);
            int limit = VideoRoutes.number(VideoRoutes.string(play, "withdraw_coin"), 0);
            JsonObject data = new JsonObject();
            data.addProperty("coin_num", coins);
            data.addProperty("coin_exchange_rate", rate);
            data.addProperty("money_balance", String.format(java.util.Locale.US, "%.2f", coins / (double) Math.max(rate, 1)));
            data.addProperty("is_new_user", count(owner, null) == 0);
            data.addProperty("withdraw_difference_coin", Math.max(0, limit - coins));
            data.addProperty("withdraw_limit_reached", coins >= limit);
            return Reply.dto(data, false);
        });
        r.get("lannetro/operate/activity/entrance/status/query", call -> {
            String type = call.query("entranceType");
            JsonObject entrance = null;
            for (JsonObject row : rows("activity_entrances")) {
                if (String.valueOf(type).equals(VideoRoutes.string(row, "entrance_type"))) entrance = row;
            }
            if (entrance == null) return Reply.ok(null);
            String owner = owner(call);
            int open = 0;
            for (JsonObject task : rows("coin_tasks")) {
                if (record(owner, VideoRoutes.string(task, "task_id"), "finish") == null) open++;
            }
            JsonObject data = entrance.deepCopy();
            data.addProperty("count", open);
            return Reply.ok(data);
        });
    }

    /** The common config's money_h5_config: the seeded page row with the zip this server builds of its files. */
    static JsonObject h5Config() throws Exception {
        List<JsonObject> seeded = rows("money_h5_configs");
        if (seeded.isEmpty()) return null;
        JsonObject config = seeded.get(0).deepCopy();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            File[] files = new File(System.getProperty("user.dir"), PAGE_DIR).listFiles();
            java.util.Arrays.sort(files);
            for (File f : files) {
                ZipEntry entry = new ZipEntry("money/" + f.getName());
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        String name = "money-page-" + VideoRoutes.string(config, "zip_version") + ".zip";
        StandIn.store().saveUpload(name, zip.toByteArray());
        config.addProperty("zip_url", StandIn.store().fileUrl(name));
        config.addProperty("zip_md5", String.format("%032x",
            new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip.toByteArray()))));
        return config;
    }

    /** Finishing a task pays its coins once; a task finished through /finish must have been started. */
    private static Reply finish(Call call, boolean started) {
        JsonObject task = task(call);
        if (task == null) return Reply.dtoError("240001", "no such task");
        String owner = owner(call), id = VideoRoutes.string(task, "task_id");
        if (record(owner, id, "finish") != null) return Reply.dtoError("240002", "task already finished");
        if (started && record(owner, id, "start") == null) return Reply.dtoError("240003", "task not started");
        add(owner, id, "finish", VideoRoutes.number(VideoRoutes.string(task, "award_coin"), 0));
        // The answer is the next open task of the same banner, or none.
        JsonObject next = null;
        for (JsonObject other : rows("coin_tasks")) {
            String otherId = VideoRoutes.string(other, "task_id");
            if (next == null && !otherId.equals(id) && record(owner, otherId, "finish") == null
                && String.valueOf(VideoRoutes.string(other, "banner_type")).equals(VideoRoutes.string(task, "banner_type"))) {
                next = view(owner, other);
            }
        }
        return Reply.dto(next, false);
    }

    private static JsonObject task(Call call) {
        return StandIn.store().find("coin_tasks", "task_id", call.param("task_id"));
    }

    /** A task as the app's TaskData reads it, with the caller's step. */
    private static JsonObject view(String owner, JsonObject task) {
        JsonObject out = task.deepCopy();
        String id = VideoRoutes.string(task, "task_id");
        out.addProperty("task_step", record(owner, id, "finish") != null ? 2 : record(owner, id, "start") != null ? 1 : 0);
        return out;
    }

    private static String owner(Call call) {
        JsonObject user = call.user();
        return user == null ? "guest" : user.get("user_id").getAsString();
    }

    private static JsonObject record(String owner, String taskId, String step) {
        for (JsonObject row : rows("coin_records")) {
            if (owner.equals(VideoRoutes.string(row, "user_id")) && taskId.equals(VideoRoutes.string(row, "task_id"))
                && step.equals(VideoRoutes.string(row, "step"))) return row;
        }
        return null;
    }

    private static int count(String owner, String step) {
        int n = 0;
        for (JsonObject row : rows("coin_records")) {
            if (owner.equals(VideoRoutes.string(row, "user_id")) && (step == null || step.equals(VideoRoutes.string(row, "step")))) n++;
        }
        return n;
    }

    static int balance(String owner) {
        int coins = 0;
        for (JsonObject row : rows("coin_records")) {
            if (owner.equals(VideoRoutes.string(row, "user_id"))) coins += VideoRoutes.number(VideoRoutes.string(row, "coins"), 0);
        }
        return coins;
    }

    private static void add(String owner, String taskId, String step, int coins) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", owner);
        row.addProperty("task_id", taskId);
        row.addProperty("step", step);
        row.addProperty("coins", coins);
        row.addProperty("created_at", System.currentTimeMillis());
        StandIn.store().table("coin_records").add(row);
    }

    private static JsonObject playConfig() {
        List<JsonObject> rows = rows("coin_play_configs");
        return rows.isEmpty() ? new JsonObject() : rows.get(0);
    }

    private static List<JsonObject> rows(String kind) {
        List<JsonObject> rows = StandIn.store().table(kind);
        synchronized (rows) {
            return new ArrayList<>(rows);
        }
    }
}
