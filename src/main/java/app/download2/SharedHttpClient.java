/*
 * Lazily builds one OkHttpClient shared by all callers, with no proxy, a 30 s connect timeout, 60
 * s read and write timeouts, two interceptors and an event listener.
 */
package app.download2;

import com.netease.mam.agent.http.base.okhttp3.base.MamMuliEventListener;
import com.talriza.chat.data.trace.MultiEventListener;
import com.talriza.chat.net.interceptor.ChangeUrlIntercept;
import com.talriza.chat.net.interceptor.TimeOutRemoteInterceptor;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class SharedHttpClient
{
    private static volatile OkHttpClient client;

    public static OkHttpClient getClient()
    {
        // Double-checked locking: the volatile field publishes the built client to other threads,
        // and the second null check inside the lock stops two threads from both building one.
        if(client == null)
        {
            synchronized (SharedHttpClient.class)
            {
                if(client == null)
                {
                    client = new OkHttpClient.Builder()
                            .proxy(Proxy.NO_PROXY)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .addInterceptor(new TimeOutRemoteInterceptor())
                            .addInterceptor(new ChangeUrlIntercept(ChangeUrlIntercept.URL_TYPE_SOURCE_VIDEO))
                            .eventListener(MamMuliEventListener.createMamEventListener(MultiEventListener.instance))
                            .build();
                }
            }
        }
        return client;
    }
}
