// Stand-in for the Transsion push SDK (vendor module, not in the tree, not served): starts the push message service (com.transsion.push.service.PushIntentService) with the given extras.
package com.transsion.push.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ServiceUtils {
    public static final String PUSH_SERVICE = "com.transsion.push.service.PushIntentService";

    private ServiceUtils() {
    }

    public static void startTargetIntentService(Context context, Bundle extras) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, PUSH_SERVICE);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            PushLogUtils.LOG.e("start push service failed: " + e.getMessage());
        }
    }
}
