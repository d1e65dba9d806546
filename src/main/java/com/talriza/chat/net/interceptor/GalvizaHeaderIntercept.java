/*
 * Stamps every request with request-id and time headers and adds the client header only when the
 * caller has not set one. It then signs the finished request through RequestHeaderSignHelper and
 * attaches the result as X-Trassnet-Sign. The signature must come after the other headers are set,
 * because the signer reads the Client, RequestId and Timestamp headers from the request it is
 * given.
 */
package com.talriza.chat.net.interceptor;

import android.os.SystemClock;
import android.text.TextUtils;

import com.talriza.chat.VshowApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 更新请求头，统一添加请求头拦截器
 */
public class GalvizaHeaderIntercept implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return updateRequestHeader(chain);
    }

    private Response updateRequestHeader(Chain chain) throws IOException {
        // One timestamp feeds the Timestamp and Time2 headers and the sign call, so all three
        // carry the same value; X-Trassnet-Time instead holds milliseconds since boot.
        long timestamp = RequestHeaderSignHelper.getInstance().currentTimeMillis();
        String timestampStr =  String.valueOf(timestamp);
        String requestId = RequestHeaderSignHelper.getInstance().generateUniqueID();
        Request defaultRequest = chain.request();
        String xTrassnetClient = defaultRequest.headers().get("X-Trassnet-Client");
        Request.Builder requestBuilder = defaultRequest.newBuilder();
        
        Request request;
        if (TextUtils.isEmpty(xTrassnetClient)) {
            String xTrassnetClientValue = VshowApplication.osInfo.getJsonText();
            request = requestBuilder
                    .header("X-Trassnet-Client", xTrassnetClientValue)
                    .header("X-Trassnet-RequestId", requestId)
                    .header("X-Trassnet-Timestamp", timestampStr)
                    .header("X-Trassnet-Time", String.valueOf(SystemClock.elapsedRealtime()))
                    .header("X-Trassnet-Time2", timestampStr)
                    .build();
        } else {
            request = requestBuilder
                    .header("X-Trassnet-RequestId", requestId)
                    .header("X-Trassnet-Timestamp", timestampStr)
                    .header("X-Trassnet-Time", String.valueOf(SystemClock.elapsedRealtime()))
                    .header("X-Trassnet-Time2", timestampStr)
                    .build();
        }

        String sign = RequestHeaderSignHelper.getInstance().sign(timestamp, request);
        // header() replaces any sign value already present; the sign is attached only after the
        // signed request has been built.
        request = request.newBuilder().header("X-Trassnet-Sign", sign).build();
        return chain.proceed(request);
    }
}
