package app.video.repository;

import android.text.TextUtils;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.tencent.mmkv.MMKV;

/**
 * The like state of videos for a user who is not signed in (VideoDetailViewModel keeps it here instead of on the
 * server): recordLike marks a video liked, recordFollow (the page's second action, which the server side sends as
 * an unlike) clears the mark, and loadStatus reads it. The key lets a caller keep separate records; "" is the default.
 */
public final class VideoRepository {

    private static final VideoRepository INSTANCE = new VideoRepository();

    private VideoRepository() {
    }

    public static VideoRepository getInstance() {
        return INSTANCE;
    }

    private MMKV store() {
        return MMKV.mmkvWithID("video_repository");
    }

    private static String keyOf(AfVideoInfo info, String key) {
        return (key == null ? "" : key) + "_" + info.vid;
    }

    public boolean loadStatus(AfVideoInfo info, String key) {
        if (info == null || TextUtils.isEmpty(info.vid)) {
            return false;
        }
        MMKV store = store();
        return store != null && store.decodeBool(keyOf(info, key), false);
    }

    public void recordLike(AfVideoInfo info, String key) {
        write(info, key, true);
    }

    public void recordFollow(AfVideoInfo info, String key) {
        write(info, key, false);
    }

    private void write(AfVideoInfo info, String key, boolean liked) {
        if (info == null || TextUtils.isEmpty(info.vid)) {
            return;
        }
        MMKV store = store();
        if (store != null) {
            store.encode(keyOf(info, key), liked);
        }
    }
}
