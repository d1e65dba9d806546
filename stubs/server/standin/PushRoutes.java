/* Stand-in server (see StandIn): push, permanent notification, app update and statistics requests. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;

final class PushRoutes implements Routes {

    @Override
    public void register(Router r) {
        // FCM token report: one row per token, with the user and language it was last sent with.
        r.post("lannetro/msg/fcm/report", call -> {
            JsonObject body = call.json();
            String token = body.has("firebase_token") ? body.get("firebase_token").getAsString() : call.param("firebase_token");
            List<JsonObject> tokens = StandIn.store().table("fcm_tokens");
            synchronized (tokens) {
                JsonObject row = token == null ? null : StandIn.store().find("fcm_tokens", "firebase_token", token);
                if (row == null) {
                    row = new JsonObject();
                    tokens.add(row);
                }
                for (String key : body.keySet()) row.add(key, body.get(key));
                if (token != null) row.addProperty("firebase_token", token);
            }
            return Reply.dto(null, false);
        });
        // The push switches: the first push_config row (asked under the share base by the main process, under the
        // money host's root by the core process's PermanentManager).
        Handler switches = call -> {
            List<JsonObject> rows = StandIn.store().table("push_config");
            return Reply.dto(rows.isEmpty() ? null : rows.get(0), false);
        };
        r.get("app/share/lannetro/mps/common/config/pull", switches);
        r.get("lannetro/mps/common/config/pull", switches);
        // Permanent notifications newer than the version the app holds, newest first.
        Handler permanent = call -> {
            long ver = call.query("ver") == null ? 0 : Long.parseLong(call.query("ver"));
            List<JsonObject> newer = new ArrayList<>();
            for (JsonObject row : StandIn.store().table("permanent_notifications")) {
                if (row.get("ver").getAsLong() > ver) newer.add(row);
            }
            newer.sort((a, b) -> Long.compare(b.get("ver").getAsLong(), a.get("ver").getAsLong()));
            return Reply.dto(newer, false);
        };
        r.get("app/share/lannetro/mps/message/permanent/v2/pull", permanent);
        r.get("lannetro/mps/message/permanent/v2/pull", permanent);
        // The newest upgrade, when it is newer than the version code the app sends in its client header.
        r.get("lannetro/common/config/upgrade", call -> {
            int current = versionCode(call.header("X-Trassnet-Client"));
            JsonObject newest = null;
            for (JsonObject row : StandIn.store().table("upgrades")) {
                if (newest == null || row.get("target_version_code").getAsInt() > newest.get("target_version_code").getAsInt()) newest = row;
            }
            if (newest == null || newest.get("target_version_code").getAsInt() <= current) return Reply.dto(null, false);
            JsonObject config = newest.deepCopy();
            config.addProperty("upgrade_channel_url", StandIn.store().fileUrl(newest.get("apk").getAsString()));
            return Reply.dto(config, false);
        });
        // Statistics: each batch is kept as one row of "logs", with its events.
        r.post("lannetro/server/report/log", call -> log(call, "server"));
        r.post("lannetro/client/report/log", call -> log(call, "client"));
    }

    private static Object log(Call call, String kind) {
        JsonObject row = new JsonObject();
        row.addProperty("kind", kind);
        row.addProperty("client", call.header("X-Trassnet-Client"));
        row.add("body", JsonParser.parseString(call.body()));
        StandIn.store().table("logs").add(row);
        return Reply.ok(null);
    }

    private static int versionCode(String client) {
        try {
            JsonObject head = JsonParser.parseString(client).getAsJsonObject();
            return head.has("version_code") ? head.get("version_code").getAsInt() : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
