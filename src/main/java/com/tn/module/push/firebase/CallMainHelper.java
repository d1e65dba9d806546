/*
 * Forwards push events to Firebase Analytics, to FirebaseTokenManager and, through a content
 * provider named after the package, to a main-process handler. onNewToken records the new token as
 * an analytics event split into chunked parameters and then passes it to the token manager.
 * onPushReceived logs an event and sends the payload JSON as a provider query, using the authority
 * from getMainProcessAuthority. Both methods log and swallow any exception.
 */
package com.tn.module.push.firebase;

import logging.Logger2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CallMainHelper {

    public static String mainProcessAuthority;

    //将字符串拆分成多个部分添加到 Bundle 中
    public static Bundle putChunkedString(Bundle bundle, String key, String value, int chunkSize) {
        if (bundle == null) {
            bundle = new Bundle(); // 如果传入的 bundle 为空，则创建一个新的
        }

        int valueLength = value.length();
        if (valueLength <= chunkSize) {
            // 如果字符串长度小于等于 chunkSize，则直接设置到 bundle 中
            bundle.putString(key, value);
        } else {
            // 计算需要分割成多少份
            int numChunks = valueLength / chunkSize + ((valueLength % chunkSize) > 0 ? 1 : 0);
            for (int i = 0; i < numChunks; i++) {
                String chunkKey = key + "_" + i;
                int start = i * chunkSize;
                int end = Math.min((i + 1) * chunkSize, valueLength);
                String chunk = value.substring(start, end);
                bundle.putString(chunkKey, chunk);
            }
        }

        return bundle;
    }

    public static String getMainProcessAuthority(Context context) {
        if (mainProcessAuthority == null) {
            // Built once as the package name plus ".MainProcessProvider" and reused after that.
            mainProcessAuthority = context.getPackageName() + ".MainProcessProvider";
        }
        return mainProcessAuthority;
    }

    public static void onNewToken(Context context, String token) {
        try {
            Logger2.log("CallMainHelper", "onNewToken:" + token);
            // With 100-character chunks, a token of 100 characters or fewer stays under the single
            // key "token".
            Bundle bundle = CallMainHelper.putChunkedString(null, "token", token, 100);
            FirebaseAnalytics.getInstance(context).logEvent("on_new_token_in_core", bundle);
            FirebaseTokenManager.INSTANCE.onTokenChange(token);
        } catch (Exception e) {
            Log.e("CallMainHelper", e.getMessage(), e);
        }
    }

    public static void onPushReceived(Context context, String dataMapJSON) {
        try {
            Logger2.log("CallMainHelper", "onPushReceived:" + dataMapJSON);
            FirebaseAnalytics.getInstance(context).logEvent("on_push_receive_in_core", null);
            //onPushReceived
            String method = "onPushReceived";
            String mainProcessAuthority = CallMainHelper.getMainProcessAuthority(context);

            Uri contentUri = Uri.parse("content://" + mainProcessAuthority + "/" + method);
            Cursor cursor = context.getContentResolver().query(contentUri, null, dataMapJSON, null, null);
            cursor.close();
        } catch (Exception e) {
            // Any failure, including a missing provider, is logged here and not rethrown.
            Log.e("CallMainHelper", e.getMessage(), e);
        }
    }
}
