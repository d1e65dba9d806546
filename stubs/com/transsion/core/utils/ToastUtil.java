// Stand-in for the vendor core utils (com.transsion.core, not in the tree, not served): short toasts with
// the application context.
package com.transsion.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public final class ToastUtil {
    private ToastUtil() {
    }

    public static void e(int textRes) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(Utils.getApp(), textRes, Toast.LENGTH_SHORT).show());
    }

    public static void e(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show());
    }
}
