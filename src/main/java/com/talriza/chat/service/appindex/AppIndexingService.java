/*
 * A SafeJobIntentService subclass whose startIndexing and onHandleWork have empty bodies, so
 * calling them does no work.
 */
package com.talriza.chat.service.appindex;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.SafeJobIntentService;

public class AppIndexingService extends SafeJobIntentService {
    public AppIndexingService() {
    }

    public static void startIndexing(Context context) {
    }

    @Override
    protected void onHandleWork(Intent intent) {
    }
}
