/*
 * Listener for music item clicks and playback events; every method except onMusicStop has a
 * default, and canPlayMusic allows playback unless overridden.
 */
package app.camera.music;

import cn.BaseDataAdapter;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;

public interface MusicPlayerListener extends BaseDataAdapter.OnItemClickListener {

    default void onMusicStart(){}
    void onMusicStop(int previousStatus, int currentStatus);

    default boolean canPlayMusic(){
        return true;
    }

    /**
     * The default does nothing, so the given listener is never called with a progress value.
     */
    default void getCurrentPositionPercent(int index, ProgressListener listener) {
    }

    default void onViewReady(MusicQuery.MediaEntity mediaEntity){}
}
