/*
 * Describes one video to preload, with its id, URL and byte limit and, when built from a feed
 * item, its network speed, default type and per-type URL alternatives.
 */
package app.preload;

import android.util.SparseArray;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

public class PreloadTask {

    public String videoId;
    public int netSpeed;
    private int defaultType;
    /**
     * Set by VideoPreloadManager to -1 for the current item and 600 KB for the others; when built
     * from a DataSpec it is that spec's length.
     */
    long sizeLimit;
    public String url;
    private SparseArray<String> videoUrls;

    public PreloadTask(long sizeLimit, AfVideoInfo item) {
        this.videoId = item.vid;
        this.netSpeed = item.netSpeed;
        this.sizeLimit = sizeLimit;
        this.url = item.getUrl();
        this.defaultType = item.getDefaultType();
        this.videoUrls = item.getVideoUrlSparseArray();
    }

    /**
     * Leaves netSpeed and defaultType at 0 and videoUrls null; only id, length and URI come from
     * the spec.
     */
    public PreloadTask(DataSpec params) {
        // The player's DataSpec carries the video id as its cache key; it has no speed field.
        videoId = params.key;
        // ExoPlayer uses C.LENGTH_UNSET (-1) here for an open-ended range.
        sizeLimit = params.length;
        url = params.uri.toString();
    }

    public String getUrl() {
        return url;
    }

    public SparseArray<String> getVideoUrls() {
        return videoUrls;
    }

    /**
     * pickNextTask uses this to swap in the URL chosen for the default quality.
     */
    public void setUrl(String mUrl) {
        url = mUrl;
    }
}
