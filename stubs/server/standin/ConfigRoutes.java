/*
 * Stand-in server (see StandIn): what the app's start asks for: the common config switches, the home tabs, the ad
 * config (none: ads never fill), the common config's other keys ("common_configs" rows), the notice push settings,
 * the new-user message test and the camera's shoot config. Each answer comes from its table in the store.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class ConfigRoutes implements Routes {

    @Override
    public void register(Router r) {
        // Beside the switches, the body carries the coins page's config (CoinRoutes) at its top level.
        r.get("lannetro/common/config", call -> {
            JsonObject whole = new JsonObject();
            whole.addProperty("code", 0);
            whole.addProperty("msg", "success");
            whole.add("data", Reply.GSON.toJsonTree(rows("config_switches")));
            whole.add("money_h5_config", CoinRoutes.h5Config());
            // The other configs (googleScorePopupType, cacheClearConfig, ...) stand at the top level too.
            for (JsonObject row : rows("common_configs")) {
                for (var e : row.entrySet()) whole.add(e.getKey(), e.getValue());
            }
            return Reply.json(whole);
        });
        r.get("lannetro/common/config/home-tab", call -> Reply.dto(rows("home_tabs"), false));
        // The ad service has no positions to configure: without a seeded row it answers that it has none.
        r.get("lannetro/advert/config", call -> rows("ad_configs").isEmpty()
            ? Reply.api(1, "no ad configuration", null) : Reply.ok(rows("ad_configs")));
        r.get("lannetro/msg/fcm/notify/config/getlist", call -> {
            JsonArray mine = new JsonArray();
            JsonObject user = call.user();
            for (JsonObject row : rows("notice_settings")) {
                if (user != null && user.get("user_id").getAsString().equals(VideoRoutes.string(row, "user_id"))) {
                    mine.add(row);
                }
            }
            return Reply.ok(mine);
        });
        r.get("lannetro/msg/newuser/config", call -> {
            JsonObject config = first("new_user_configs");
            config = config == null ? new JsonObject() : config.deepCopy();
            config.addProperty("is_new_user", call.user() == null);
            JsonObject data = new JsonObject();
            data.add("new_user_config", config);
            return Reply.ok(data);
        });
        // The shoot config travels as a JSON string in "data".
        r.get("lannetro/video/shoot/config", call -> {
            JsonObject config = first("shoot_configs");
            return Reply.ok(config == null ? null : config.toString());
        });
    }

    private static List<JsonObject> rows(String kind) {
        List<JsonObject> rows = StandIn.store().table(kind);
        synchronized (rows) {
            return new java.util.ArrayList<>(rows);
        }
    }

    private static JsonObject first(String kind) {
        List<JsonObject> rows = rows(kind);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
