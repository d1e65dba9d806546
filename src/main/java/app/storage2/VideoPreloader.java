/*
 * Prepares one video on a PvLogParams player. prepareVideo first looks for a local copy mapped
 * from the URL by AccountManager. Failing that, it probes the remote video's size: a large one is
 * started with start() and reported through the listener, while small or local videos go to
 * play(). init, run by the constructor, creates the player that every other method relies on.
 */
package app.storage2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.talriza.chat.utils.AccountManager;

import java.io.File;

public class VideoPreloader {
    private PvLogParams player;
    PvLogParams.StringRes listener;

    public VideoPreloader(Context context, PvLogParams.StringRes listener) {
        init(context, listener);
    }

    private boolean useCachedVideo(String url) {
        // The stored path must be non-empty and the file must exist; otherwise the remote URL is
        // used.
        String localPath = AccountManager.getInstance().getByKey(url);
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                player.setDataSource(localPath);
                return true;
            }
        }
        return false;
    }

    private boolean isHighResolution(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // 读取失败时按 720x1280 处理
        int width = 720;
        int height;
        // If the width parses but the height fails, width keeps its parsed value and only height
        // falls back to 1280.
        try {
            retriever.setDataSource(url);
            String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            width = Integer.parseInt(videoWidth);
            height = Integer.parseInt(videoHeight);
        } catch (Exception e) {
            // 处理可能的异常
            e.printStackTrace();
            height = 1280;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        // The data source is set to the URL here, whatever the probe found.
        player.setDataSource(url);
        // 360x640 gives exactly 230400 and does not count as high resolution; the fallback
        // 720x1280 gives 921600 and does.
        return width * height > 230400;
    }

    public void prepareVideo(String url, boolean isReady) {
        boolean useLocalPlay = useCachedVideo(url);
        if (!useLocalPlay){
            boolean isHighResolution = isHighResolution(url);
            if (isHighResolution) {
                startPlayback();
                // onStart fires only when a listener is set and the caller says the video is not
                // ready yet.
                if (listener != null && !isReady) {
                    listener.onStart();
                }
            } else {
                player.play();
            }
        }else {
            player.play();
        }
    }

    public void init(Context context, PvLogParams.StringRes listener) {
        this.listener = listener;
        player = new PvLogParams();
        player.init(context);
        player.setListener(listener);
    }

    public void stop(){
        player.stop();
    }

    public void resume(){
        player.resume();
    }

    public void startPlayback() {
        player.start();
    }
}
