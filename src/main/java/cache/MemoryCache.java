package cache;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.talriza.chat.base.glide.DrawableMemoryCache;

/**
 * The app's in-memory image caches: Glide's memory cache (when a context is given) and the shared drawable cache.
 */
public final class MemoryCache {

    private MemoryCache() {
    }

    public static void clear(@Nullable Context context) {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
        DrawableMemoryCache.getInstance().clearCache();
    }
}
