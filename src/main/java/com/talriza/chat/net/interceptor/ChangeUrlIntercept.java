/*
 * Rewrites the host of each outgoing request to one that HttpUtils.getFreeHost picks for the
 * interceptor's URL type, keeping scheme, port, path and query. API requests to the upgrade host
 * are handled as upgrade requests. API requests whose URL contains the common config path switch
 * to the NO_CHANGE type.
 */
package com.talriza.chat.net.interceptor;

import android.text.TextUtils;

import com.talriza.chat.net.HttpUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 *  更换host域名
 */
public class ChangeUrlIntercept implements Interceptor {

    public static int URL_TYPE_API = 0;
    public static int URL_TYPE_UPLOAD = 1;
    public static int URL_TYPE_UPGRADE = 2;
    public static int URL_TYPE_SOURCE_IMG = 3;
    public static int URL_TYPE_SOURCE_VIDEO = 4;

    public static int URL_TYPE_NO_CHANGE = 5;



    //Url类型
    private int mUrlType = -1;

    public ChangeUrlIntercept(int urlType){
        mUrlType = urlType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        //获取请求对象的httpUrl
        HttpUrl httpUrl = request.url();
        String host = httpUrl.host();

        int urlType = mUrlType;
        if(urlType == URL_TYPE_API){
            if("upgrade.sample.example".equals(host)){
                urlType = URL_TYPE_UPGRADE;
            }else{
                String fullUrl = httpUrl.url().toString();
                if(!TextUtils.isEmpty(fullUrl) && fullUrl.contains("sample/common/config")){
                    urlType = URL_TYPE_NO_CHANGE;
                }
            }
        }

        String freeHost = null;

        // 3 is the initial value of URL_TYPE_SOURCE_IMG: image requests ask for a new host only
        // when their host contains the CDN suffix, while every other type always asks HttpUtils.
        if(urlType != 3 || host.contains(".samplecdn.example")){
            freeHost = HttpUtils.getInstance().getFreeHost(urlType);
        }
        // A null or empty free host falls back to the original host, so the request still goes
        // out.
        if(TextUtils.isEmpty(freeHost)){
            freeHost = host;
        }
        HttpUrl newHttpUrl = httpUrl.newBuilder().host(freeHost).build();
        return chain.proceed(builder.url(newHttpUrl).build());
    }
}
