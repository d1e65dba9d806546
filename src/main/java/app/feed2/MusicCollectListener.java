/*
 * Contract for music collection. The nested view shows messages, title, count, loading, empty
 * state and music info, receives errors, and has an optional result hook. The outer methods react
 * to music being selected, removed or changed, and the last one is optional.
 */
package app.feed2;

import com.talriza.chat.camera.recorder.common.base.Result;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;

import app.video.request.ErrorListener;

public interface MusicCollectListener {
    interface MusicCollectView extends ErrorListener {
        void showMessage(String message);

        void showTitle(String title);

        void showCount(String json, int count);

        void showLoading(boolean fg);

        void showEmpty();

        void showMusicInfo(AfMusicColletInfo info);

        default void onResult(Result result, boolean fg) {
        }
    }

    void onMusicSelected(String musicUrl);

    void onMusicRemoved(String musicUrl);

    default void onMusicChanged(String music_id, int isCollecteMusic) {

    }
}
