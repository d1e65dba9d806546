/*
 * Abstract Application base that keeps a static instance for global access and routes every
 * startActivity call through IntentRouter.Launcher before the framework starts the activity.
 * Subclasses supply initComponents and may override the empty onAppStart hook. registerLogger
 * installs a listener on LogManager.
 */
package com.talriza.chat.base.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talriza.chat.base.log.LogListener;
import com.talriza.chat.base.log.LogManager;

public abstract class BaseApp extends Application {

    protected static BaseApp instance;

    public double scale = 0;

    @Override
    public void startActivity(Intent intent) {
        IntentRouter.Launcher.start(this, intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        IntentRouter.Launcher.startWithBundle(this, intent, options);
        super.startActivity(intent, options);
    }

    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * Dereferences instance directly, so it must be set before any caller asks for the context.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public abstract void initComponents(Context context);

    // Hook for subclasses, empty by default
    public void onAppStart() {
    }

    public void registerLogger(LogListener listener) {
        LogManager.INSTANCE.setListener(listener);
    }

}
