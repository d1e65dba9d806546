/*
 * Builds and starts the intents for two screens: the create hub (RecorderRouterActivity) and the
 * recorder (RecordVideoActivity). The many public methods only choose arguments. Route-based
 * methods go through openRoute, which sends the hub route to hubIntent and every other route to
 * record. Record-based methods call record directly. Both paths resolve a Context from the host,
 * put the extras on the intent and start it through launch, so a host that yields no Context opens
 * nothing.
 */
package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.recorder.activity.record.RecordVideoActivity;
import com.talriza.chat.camera.recorder.activity.record.info.RecordParamInfo;
import com.talriza.chat.camera.router.RecorderRouterActivity;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

/**
 * Opens the creation screens: the "create" hub (RecorderRouterActivity) for the route
 * "RecordRouterActivity", and the recorder (RecordVideoActivity) with the sticker, makeup,
 * upload info and record type to start with. The "from" tag is handed on as camera_from.
 * A host may be a Fragment, an Activity or any other Context.
 */
public class PageRouter {

    /** The route name of the create hub. */
    public static final String ROUTE_HUB = "RecordRouterActivity";

    // ---- the create hub ----

    public void navigate(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        // This method and the next nine, up to startFromContext, all pass their arguments
        // unchanged to openRoute and differ only in name.
        openRoute(host, route, info, stickerId, comeFrom);
    }

    public void navigateFromActivity(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        openRoute(host, route, info, stickerId, comeFrom);
    }

    public void route(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        openRoute(host, route, info, stickerId, comeFrom);
    }

    public void routeFromActivity(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        openRoute(host, route, info, stickerId, comeFrom);
    }

    public void open(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        openRoute(host, route, info, stickerId, comeFrom);
    }

    public void openFromActivity(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        openRoute(host, route, info, stickerId, comeFrom);
    }

    public void openFromContext(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        openRoute(host, route, info, stickerId, comeFrom);
    }

    public void start(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        openRoute(host, route, info, stickerId, comeFrom);
    }

    public void startFromActivity(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        openRoute(host, route, info, stickerId, comeFrom);
    }

    public void startFromContext(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        openRoute(host, route, info, stickerId, comeFrom);
    }

    /** Opens the hub for its route, else the recorder with pasterString as the chosen sticker. */
    public void openRecorder(Object host, String route, AfUploadVideoInfo info, String pasterString, ComeFrom comeFrom) {
        // For the hub route, pasterString goes into the hub's paster extra. For any other route,
        // it goes to the recorder as the sticker string, with sticker id 0 and fromTrending set to
        // false.
        if (ROUTE_HUB.equals(route)) {
            Intent intent = hubIntent(host, route, info, pasterString, comeFrom);
            if (intent != null) {
                launch(host, intent);
            }
        } else {
            record(host, route, null, info, 0, pasterString, 0, -1, false, null, comeFrom);
        }
    }

    // ---- the recorder ----

    /** Opens the recorder with a record type (photo, video...), e.g. from the profile album. */
    public void open(Object host, String from, AfUploadVideoInfo info, int stickerId, int makeupId,
                     ComeFrom comeFrom, RecordParamInfo paramInfo) {
        // The only recorder entry that passes both a makeup id and record parameters under the
        // caller's come-from value.
        record(host, from, null, info, stickerId, null, makeupId, -1, false, paramInfo, comeFrom);
    }

    public void openRecord(Object host, String from, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        record(host, from, null, info, stickerId, null, 0, -1, false, null, comeFrom);
    }

    public void openRecord(Object host, String from, AfUploadVideoInfo info, String chartletId, ComeFrom comeFrom) {
        // Unlike the int overload above, this String overload puts the id in the sticker string
        // extra and sets fromTrending to true.
        record(host, from, null, info, 0, chartletId, 0, -1, true, null, comeFrom);
    }

    /**
     * openPresetRecord, openEffectRecord, openRouterOf and openRouterWithId all do exactly what
     * openRecord with a String id does; they take the chartlet id before the upload info.
     */
    public void openPresetRecord(Object host, String from, String chartletId, AfUploadVideoInfo info, ComeFrom comeFrom) {
        record(host, from, null, info, 0, chartletId, 0, -1, true, null, comeFrom);
    }

    public void openEffectRecord(Object host, String from, String chartletId, AfUploadVideoInfo info, ComeFrom comeFrom) {
        record(host, from, null, info, 0, chartletId, 0, -1, true, null, comeFrom);
    }

    public void openRouterOf(Object host, String from, String chartletId, AfUploadVideoInfo info, ComeFrom comeFrom) {
        record(host, from, null, info, 0, chartletId, 0, -1, true, null, comeFrom);
    }

    public void openRouterWithId(Object host, String from, String chartletId, AfUploadVideoInfo info, ComeFrom comeFrom) {
        record(host, from, null, info, 0, chartletId, 0, -1, true, null, comeFrom);
    }

    /** Opens the recorder with the makeup of a trending entry selected. */
    public void openMakeup(Object host, RecorderRouterInfo info, ComeFrom comeFrom) {
        // Passes the entry's makeup id as the input makeup id, with the hub route name as the from
        // value and no upload info. A null entry gives -1.
        record(host, ROUTE_HUB, null, null, 0, null, 0, info == null ? -1 : info.getMakeup_id(), true, null, comeFrom);
    }

    public void openRouter(Object host, RecorderRouterInfo info, ComeFrom comeFrom) {
        openMakeup(host, info, comeFrom);
    }

    public void routeToRecord(Object host, String from, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        record(host, from, null, info, stickerId, null, 0, -1, false, null, comeFrom);
    }

    /** Records with the same sticker as a played video; fromPopular marks the popular tab. */
    public void report(Object host, String from, String fromPopular, AfUploadVideoInfo info, int stickerId,
                       int makeupId, ComeFrom comeFrom) {
        // report and navigateSticker build the same intent, and they are the only entries that set
        // camera_from_popular.
        record(host, from, fromPopular, info, stickerId, null, makeupId, -1, false, null, comeFrom);
    }

    public void navigateSticker(Object host, String from, String fromPopular, AfUploadVideoInfo info, int stickerId,
                                int makeupId, ComeFrom comeFrom) {
        record(host, from, fromPopular, info, stickerId, null, makeupId, -1, false, null, comeFrom);
    }

    public void navigateStickerFromFragment(Object host, String from, AfUploadVideoInfo info, int stickerId,
                                            ComeFrom comeFrom) {
        record(host, from, null, info, stickerId, null, 0, -1, false, null, comeFrom);
    }

    /** Joins a challenge: records with its upload info. */
    public void startCreateVideo(Object host, String from, AfUploadVideoInfo info, ComeFrom comeFrom) {
        record(host, from, null, info, 0, null, 0, -1, false, null, comeFrom);
    }

    public void startCreateVideoWithChartlet(Object host, String from, String chartletId, AfUploadVideoInfo info,
                                             ComeFrom comeFrom) {
        // Puts the chartlet id into the sticker string extra like openPresetRecord does, but with
        // fromTrending set to false.
        record(host, from, null, info, 0, chartletId, 0, -1, false, null, comeFrom);
    }

    public void startRecordActivity(Object host, String from, AfUploadVideoInfo info, int stickerId, int makeupId,
                                    ComeFrom comeFrom) {
        record(host, from, null, info, stickerId, null, makeupId, -1, false, null, comeFrom);
    }

    public void startRecordFragment(Object host, String from, String pasterString, AfUploadVideoInfo info,
                                    ComeFrom comeFrom) {
        record(host, from, null, info, 0, pasterString, 0, -1, false, null, comeFrom);
    }

    /** Deep-link entries: the chartlet to preselect and the record type. */
    public void startRecordWithParams(Object host, String from, String chartletId, AfUploadVideoInfo info,
                                      boolean camOnH5, RecordParamInfo paramInfo) {
        // The three deep-link entries always tag the launch as ComeFrom.DEEP_LINK, whatever the
        // caller.
        record(host, from, null, info, 0, chartletId, 0, -1, false, paramInfo, ComeFrom.DEEP_LINK);
    }

    public void startRecordFragmentWithParams(Object host, String from, String chartletId, AfUploadVideoInfo info,
                                              boolean camOnH5, RecordParamInfo paramInfo) {
        record(host, from, null, info, 0, chartletId, 0, -1, false, paramInfo, ComeFrom.DEEP_LINK);
    }

    public void startRecordWithIds(Object host, String from, AfUploadVideoInfo info, int stickerId, int makeupId,
                                   boolean camOnH5, RecordParamInfo paramInfo) {
        record(host, from, null, info, stickerId, null, makeupId, -1, false, paramInfo, ComeFrom.DEEP_LINK);
    }

    /** Starts the intent from any context, as a new task when the context is no activity. */
    public static void startActivity(Context context, Intent intent) {
        // A null context or null intent does nothing.
        if (context == null || intent == null) {
            return;
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- building and starting the intents ----

    private static void openRoute(Object host, String route, AfUploadVideoInfo info, int stickerId, ComeFrom comeFrom) {
        if (ROUTE_HUB.equals(route)) {
            // A sticker id of 0 adds no paster extra to the hub intent. For example, 42 is passed
            // as the string "42".
            Intent intent = hubIntent(host, route, info, stickerId == 0 ? null : String.valueOf(stickerId), comeFrom);
            if (intent != null) {
                launch(host, intent);
            }
        } else {
            record(host, route, null, info, stickerId, null, 0, -1, false, null, comeFrom);
        }
    }

    /**
     * Returns null when the host gives no Context. The callers then skip the launch.
     */
    private static Intent hubIntent(Object host, String from, AfUploadVideoInfo info, String paster, ComeFrom comeFrom) {
        Context context = contextOf(host);
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, RecorderRouterActivity.class);
        intent.putExtra("camera_from", from);
        if (info != null) {
            intent.putExtra("upload_video_param", info);
        }
        if (paster != null) {
            intent.putExtra("key_camera_paster", paster);
        }
        // A null come-from is logged as ComeFrom.UNKNOWN, so the extra is always present.
        intent.putExtra("LOG_COME_FROM", comeFrom == null ? ComeFrom.UNKNOWN : comeFrom);
        return intent;
    }

    private static void record(Object host, String from, String fromPopular, AfUploadVideoInfo info, int stickerId,
                               String stickerString, int makeupId, int inputMakeupId, boolean fromTrending,
                               RecordParamInfo paramInfo, ComeFrom comeFrom) {
        Context context = contextOf(host);
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, RecordVideoActivity.class);
        intent.putExtra("camera_from", from);
        if (fromPopular != null) {
            intent.putExtra("camera_from_popular", fromPopular);
        }
        if (info != null) {
            intent.putExtra("upload_video_param", info);
        }
        // Always set, and 0 when no numeric sticker is chosen. The hub reads this same key as a
        // string, while the recorder gets the string form under key_camera_paster_string.
        intent.putExtra("key_camera_paster", stickerId);
        if (stickerString != null) {
            intent.putExtra("key_camera_paster_string", stickerString);
        }
        intent.putExtra("key_camera_makeup_id", makeupId);
        // -1 for every entry except openMakeup and openRouter, which pass the trending entry's
        // makeup id.
        intent.putExtra("key_camera_input_makeup_id", inputMakeupId);
        intent.putExtra("key_camera_from_trending", fromTrending);
        if (paramInfo != null) {
            intent.putExtra("key_camera_record_param_info", paramInfo);
        }
        intent.putExtra("LOG_COME_FROM", comeFrom == null ? ComeFrom.UNKNOWN : comeFrom);
        launch(host, intent);
    }

    /**
     * A Fragment gives its current context, which may be null once it is detached. A host that is
     * neither a Fragment nor a Context gives null.
     */
    private static Context contextOf(Object host) {
        if (host instanceof Fragment) {
            return ((Fragment) host).getContext();
        }
        if (host instanceof Context) {
            return (Context) host;
        }
        return null;
    }

    private static void launch(Object host, Intent intent) {
        // An attached Fragment starts the activity itself. Any other host goes through
        // startActivity, which adds the new-task flag for a non-activity context and does nothing
        // when the context is null.
        if (host instanceof Fragment && ((Fragment) host).isAdded()) {
            ((Fragment) host).startActivity(intent);
        } else {
            startActivity(contextOf(host), intent);
        }
    }
}
