package app.clip;

import android.graphics.Bitmap;

/**
 * alias is the buildFileKey key; the pool maps it to the stored item key.
 */
public interface ThumbnailCacheListener {

    /**
     * Callback for a bitmap being thumbnailed.
     */
    void onThumbnailCached(String alias, Bitmap bitmap);

}
