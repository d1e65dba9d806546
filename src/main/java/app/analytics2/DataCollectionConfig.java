/*
 * Turns analytics data collection on or off in one call. It initializes Firebase and passes the
 * flag to the EventReporter singleton each time, and it updates Firebase's settings only when the
 * flag differs from the current default. Any exception is logged and swallowed.
 */
package app.analytics2;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import logging.Logger2;

public class DataCollectionConfig {
    public static void setDataCollectionEnabled(final Context context, final boolean enable) {
        try {
            FirebaseApp.initializeApp(context);
            EventReporter.getInstance().setEnabled(enable);
            // Comparing with the stored default makes repeat calls with the same flag skip the
            // Firebase writes. EventReporter's flag is still set on every call.
            if (enable != FirebaseApp.getInstance().isDataCollectionDefaultEnabled()) {
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                FirebaseApp.getInstance().setDataCollectionDefaultEnabled(enable);
                FirebaseAnalytics.getInstance(context)
                        .setAnalyticsCollectionEnabled(enable);
                new StringBuilder().append("setDataCollectionDefaultEnabled ").append(enable);
            }
        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }
}
