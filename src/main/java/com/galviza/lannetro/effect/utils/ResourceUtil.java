package com.galviza.lannetro.effect.utils;

import android.content.Context;

import com.galviza.lannetro.effect.task.LoadEffectResource;

/**
 * Checks that the effect SDK's resources are in place, preparing them if needed; the listener
 * hears the outcome on the main thread.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static void checkResource(Context context, LoadEffectResource.LoadEffectTaskListener listener) {
        checkResource(context, null, listener);
    }

    /** licenseFile: a downloaded licence to install first; may be null. */
    public static void checkResource(Context context, String licenseFile,
                                     LoadEffectResource.LoadEffectTaskListener listener) {
        new LoadEffectResource(context, licenseFile, listener).execute();
    }
}
