// Stand-in for the Hisavana ad SDK (vendor, not served): downloads ad images (real: OkHttp GET, decoded to a drawable; answers on the main thread).
package com.cloud.hisavana.sdk.common.http;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloud.hisavana.sdk.common.bean.AdImage;
import com.cloud.hisavana.sdk.common.constant.TaErrorCode;
import com.cloud.hisavana.sdk.common.http.listener.DrawableResponseListener;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpManager() {
    }

    public static void downloadImage(String url, AdsDTO ad, final int type, final DrawableResponseListener listener) {
        if (TextUtils.isEmpty(url)) {
            fail(listener, new TaErrorCode(101, "image url is empty"));
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            fail(listener, new TaErrorCode(101, "bad image url: " + url));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, new TaErrorCode(102, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    Bitmap bitmap = r.isSuccessful() && r.body() != null
                            ? BitmapFactory.decodeStream(r.body().byteStream()) : null;
                    if (bitmap == null) {
                        fail(listener, new TaErrorCode(r.code(), "image could not be loaded"));
                        return;
                    }
                    final AdImage image = new AdImage(new BitmapDrawable(Resources.getSystem(), bitmap), null);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onRequestSuccess(type, image);
                            }
                        }
                    });
                }
            }
        });
    }

    private static void fail(final DrawableResponseListener listener, final TaErrorCode error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestError(error);
                }
            }
        });
    }
}
