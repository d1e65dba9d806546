/*
 * Repeats a request on HTTP 500 or 502, RouteException or SocketTimeoutException, waiting three
 * seconds after each failed attempt, for at most maxRetry + 1 attempts. When the exception
 * attempts run out, it returns a synthetic response with code 99 and an error message instead of
 * throwing. After the last 500 or 502, the real response is returned. Debug builds skip the
 * retries entirely.
 */
package com.talriza.chat.net.interceptor;

import android.text.TextUtils;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.net.NoneResponse;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RouteException;
import okhttp3.internal.http.RealInterceptorChain;

public class RetryIntercepter implements Interceptor {

    private static final String TAG = "RetryInterceptor";

    private static final long SLEEP_TIME_MILLIS = 3000;

    /**
     * With maxRetry 2 the loop runs for retryNum 0, 1 and 2, so three attempts and up to nine
     * seconds of sleep; a negative value skips the loop.
     */
    public int maxRetry;//最大重试次数

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    private void sleep() {
        try {
            Thread.sleep(SLEEP_TIME_MILLIS);
        } catch (InterruptedException e1) {
            // Restores the interrupt flag so the loop sees it before the next attempt.
            Thread.currentThread().interrupt();
        }
    }

    private Response createResponse(Request request, int exceptionCode, String message) {
        if(TextUtils.isEmpty(message)){
            message = VshowApplication.getInstance().getNetworkUnavailableText();
        }
        // Every caller passes a negative code, so synthetic responses carry 99; the message falls
        // back to the network-unavailable text when the exception had none.
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(exceptionCode < 0 ? 99 : exceptionCode)
                .body(new NoneResponse())
                .message(message)
                .build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (DebugFlags.DEBUG) {
            return chain.proceed(chain.request());
        }

        int retryNum = 0;

        Response response = null;

        Request request = chain.request();

        RealInterceptorChain realChain = (RealInterceptorChain) chain;

        while (retryNum <= maxRetry) {
            try {
                if(response != null){
                    // The previous 500 or 502 response is closed before another attempt so its
                    // body and connection are let go; only the final one is returned open.
                    response.close();
                }
                if (retryNum > 0 && Thread.currentThread().isInterrupted()) {
                    // Not caught by the clauses below, so an interrupt during the retry waits ends
                    // the call with this exception.
                    throw new InterruptedIOException();
                }
                response = realChain.proceed(request);
                if (response.code() == 500 || response.code() == 502) {
                    retryNum++;
                    sleep();
                    continue;
                } else {
                    break;
                }
            } catch (RouteException e1) {
                retryNum++;
                sleep();
                if (retryNum > maxRetry) {
                    response = createResponse(request, -102, e1.getMessage());
                }
            } catch (SocketTimeoutException e2) {
                retryNum++;
                sleep();
                String errMessage = e2.getMessage();
                if (errMessage != null && (TextUtils.equals(errMessage,"timeout") ||
                        errMessage.equalsIgnoreCase("connect timed out"))) {
                    // For the two timeout messages matched, the chain is rebuilt through
                    // withConnectTimeout with its current connect timeout before the next attempt.
                    realChain = (RealInterceptorChain)realChain.withConnectTimeout(realChain.connectTimeoutMillis(), TimeUnit.MILLISECONDS);
                }
                if (retryNum > maxRetry) {
                    response = createResponse(request, -103, e2.getMessage());
                }
            }
        }
        // response is null only when the loop never ran, e.g. with a negative maxRetry.
        return response == null ? createResponse(request, -99, null) : response;
    }
}
