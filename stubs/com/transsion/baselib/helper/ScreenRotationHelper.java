// Stand-in for the Transsion baselib module (not in the tree, not served): watches the system auto-rotate setting and tells the owner when it changes.
package com.transsion.baselib.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ScreenRotationHelper {
    private final Context context;
    private final Function1<? super Boolean, Unit> onAutoRotationChanged;
    private final ContentObserver observer;
    private boolean registered;

    public ScreenRotationHelper(Context context, Function1<? super Boolean, Unit> onAutoRotationChanged) {
        this.context = context.getApplicationContext();
        this.onAutoRotationChanged = onAutoRotationChanged;
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                ScreenRotationHelper.this.onAutoRotationChanged.invoke(isAutoRotationOn());
            }
        };
    }

    public boolean isAutoRotationOn() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public void register() {
        if (!registered) {
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, observer);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.getContentResolver().unregisterContentObserver(observer);
            registered = false;
        }
    }
}
