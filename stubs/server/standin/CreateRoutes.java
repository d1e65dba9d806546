/*
 * Stand-in server (see StandIn): the create hub's trends list (the shoot modes, paged, each naming the kind of
 * screen its "use" opens: RECORD, DUET, MV ...). Kind: shoot_modes. A mode's duet or MV row lends it its cover and
 * video, so the list shows what the store holds.
 */
package standin;

import com.google.gson.JsonObject;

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
