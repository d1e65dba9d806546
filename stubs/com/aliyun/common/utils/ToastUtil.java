// Stand-in for the Aliyun short-video SDK's common utils (proprietary, not served): short toasts.
package com.aliyun.common.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
    private ToastUtil() {
    }

    public static void showToast(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int textRes) {
        if (context != null) {
            Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
        }
    }
}
