/*
 * Static entry points that pass the Android context, and effect-resource update requests with
 * their download URL and listener, unchanged to EffectApplication and EffectSDKProxy.
 */
package com.galviza.lannetro.camera;

import android.content.Context;

import com.galviza.lannetro.effect.EffectApplication;
import com.galviza.lannetro.effect.core.EffectSDKProxy;
import com.galviza.lannetro.effect.task.LoadEffectResource;

public class CameraApplication {

    public static void setContext(Context context) {
        EffectApplication.setContext(context);
    }

    public static void updateEffectResource(Context context, String downloadUrl, LoadEffectResource.LoadEffectTaskListener listener) {
        EffectSDKProxy.updateEffectResource(context, downloadUrl, listener);
    }
}
