/*
 * Sends new tokens and push payloads to MainProcessProvider by querying a content URI built from
 * the provider's authority plus an action path, with the payload passed as the query's selection
 * string. Token and push notifications also log a Firebase Analytics event. The cursor that comes
 * back is only closed. Every entry point catches and logs exceptions, so callers never see a
 * failure.
 */
package com.melvirex.sdk.main;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util2.AndroidUtils;
import logging.Logger2;

public class CallMainHelper {

    /**
     * The provider matches the /onNewToken path to code 7 and rebroadcasts the selection string as
     * EXTRA_TOKEN. The analytics event is logged only after the query returns without throwing.
     */
    public static void notifyNewToken(Context ctx, String token) {
        try {
            Logger2.debug("CallMainHelper", "onNewToken:" + token);
            Uri uri = Uri.parse("content://" + MainProcessProvider.getAuthority(ctx)
                    + "/onNewToken");
            Cursor cursor = ctx.getContentResolver()
                    .query(uri, null, token, null, null);

            Bundle bundle = AndroidUtils.putSplitString(null, "token", token, 100);
            FirebaseAnalytics.getInstance(ctx).logEvent("on_new_token_in_core", bundle);

            // ContentResolver.query returns null when the provider cannot be resolved, so the null
            // check keeps close from throwing.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("CallMainHelper", e.getMessage(), e);
        }
    }

    public static void notifyPushReceived(Context ctx, String pushData) {
        try {
            FirebaseAnalytics.getInstance(ctx).logEvent("on_push_receive_in_core", null);

            String uriStr = "content://" + MainProcessProvider.getAuthority(ctx) + "/onPushReceived";
            // The provider picks its action from the URI path alone. Here onPushReceived maps to
            // code 8, which rebroadcasts the payload as EXTRA_PUSH_DATA.
            launchProvider(ctx, pushData, 8, uriStr);
        } catch (Exception e) {
            Log.e("CallMainHelper", e.getMessage(), e);
        }
    }

    public static void notifyTuiPushReceived(Context ctx, String pushData) {
        try {
            FirebaseAnalytics.getInstance(ctx).logEvent("on_tuipush_receive_in_core", null);

            String uriStr = "content://" + MainProcessProvider.getAuthority(ctx) + "/onTuiPushReceived";
            // The provider registers onTuiPushReceived as code 6, but its query has no case for 6,
            // so this call only logs the event and gets back an empty cursor.
            launchProvider(ctx, pushData, 6, uriStr);
        } catch (Exception e) {
            Log.e("CallMainHelper", e.getMessage(), e);
        }
    }

    /**
     * Wraps queryProvider so that any exception from resolving or querying the provider is logged
     * instead of reaching the caller.
     */
    public static void launchProvider(final Context context, final String selection, final int matchCode, final String uriStr) {
        try {
            queryProvider(context, selection, matchCode, uriStr);
        } catch (Exception e) {
            Log.e("CallMainHelper", e.getMessage(), e);
        }
    }

    /**
     * The selection string carries the payload. The returned cursor has no rows, so it is closed
     * without being read.
     */
    private static void queryProvider(Context ctx, String selection, int matchUriCode, String uriStr) {
        Logger2.debug("CallMainHelper", "providerLaunch...");
        Cursor cursor = ctx.getContentResolver().query(Uri.parse(uriStr), null, selection, null, null);
        if (cursor != null) {
            cursor.close();
        }
    }

}
