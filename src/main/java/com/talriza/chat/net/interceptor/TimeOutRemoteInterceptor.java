/*
 * Sets connect, read and write timeouts per request from HttpTimeOutConfig, doubling all three for
 * URLs that contain any entry of UseOkHttp.segments. The config is read on every call, so a
 * changed value applies from the next request on.
 */
package com.talriza.chat.net.interceptor;

import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.UseOkHttp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Response;

public class TimeOutRemoteInterceptor implements Interceptor {

    private boolean isContains(String url){
        // Plain substring match on the full URL string, query included.
        for(String segment:UseOkHttp.segments){
            if(url.contains(segment)){
                return true;
            }
        }
        return false;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {

        if(isContains(chain.request().url().toString())){
            // E.g. a connect timeout of 10000 ms becomes 20000 ms for matching URLs.
            chain = chain.withConnectTimeout(HttpTimeOutConfig.getInstance().getConnectTimeout()*2, TimeUnit.MILLISECONDS)
                    .withReadTimeout(HttpTimeOutConfig.getInstance().getReadWriteTimeout()*2, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(HttpTimeOutConfig.getInstance().getReadWriteTimeout()*2, TimeUnit.MILLISECONDS);
        }else{
            chain = chain.withConnectTimeout(HttpTimeOutConfig.getInstance().getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .withReadTimeout(HttpTimeOutConfig.getInstance().getReadWriteTimeout(), TimeUnit.MILLISECONDS)
                    .withWriteTimeout(HttpTimeOutConfig.getInstance().getReadWriteTimeout(), TimeUnit.MILLISECONDS);
        }
        return chain.proceed(chain.request());
    }
}
