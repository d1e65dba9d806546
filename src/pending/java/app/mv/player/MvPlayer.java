/*
 * Player contract for decoded video: it takes a time-seekable decoder and a mode, controls
 * playback, and receives size, error, info and time callbacks.
 */
package app.mv.player;

import com.rentevo.mvlibrary.model.MVMode;
import com.rentevo.mvlibrary.newmv.decode.TimeSeekable;

public interface MvPlayer {
    void setDecoder(TimeSeekable seekable);

    void switchMode(MVMode newMode);

    void start();

    void pause();

    int getStatus();

    void frameAvailable();

    boolean canPlay(String path);

    boolean isCached(String path);

    void stop();

    void release();

    void reset();

    void onVideoSizeChanged(int width, int height);

    void onError(int code, String msg, int type);

    void onInfo(int code, String msg);

    /**
     * The default does nothing, so implementations need not handle time updates.
     */
    default void onTimeUpdate(long time){}
}
