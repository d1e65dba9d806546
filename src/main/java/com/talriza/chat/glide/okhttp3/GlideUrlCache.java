/*
 * Tracks URLs being downloaded and the data callbacks of further requests waiting on the same URL,
 * so one download can feed all of them. addDownloading queues a URL. isDownloading reports whether
 * a URL is queued and, if so, registers the caller's callback. onDataReady passes the stream to
 * each registered callback for that URL and then cleanup drops the URL and its callbacks, while
 * onFailure passes them the error. One instance from getInstance holds this state, and queueLOCK
 * guards the queue and the callback map.
 */
package com.talriza.chat.glide.okhttp3;

import android.text.TextUtils;

import com.talriza.chat.base.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import com.bumptech.glide.load.data.DataFetcher;

/**
 * 缓存url
 */
public class GlideUrlCache {
    private static final String TAG = "GlideUrlCache";

    /**
     * LOCK serves only singleton creation, while queueLOCK guards the queue and the map.
     */
    private static final Object LOCK = new Object();
    private static final Object queueLOCK = new Object();
    /**
     * Created on first addDownloading. It accepts duplicate URLs, and remove(url) drops just one
     * occurrence, so a URL added twice needs two cleanups.
     */
    private Queue<String> queue = null;

    /**
     * Keyed by callback, so registering the same callback again keeps only its latest URL.
     * ConcurrentHashMap rejects null keys and values with NullPointerException.
     */
    private ConcurrentHashMap<DataFetcher.DataCallback<? super InputStream>, String> mapCallback;

    private GlideUrlCache(){
    }

    /**
     * Only called from isDownloading, which already holds queueLOCK, so the lazy creation here
     * runs under that lock.
     */
    private void addCallback(String url, DataFetcher.DataCallback<? super InputStream> callback) {
        if (null == mapCallback) {
            mapCallback = new ConcurrentHashMap<>() ;
        }
        mapCallback.put(callback, url);

    }

    /**
     * volatile lets the unsynchronized first null check see a fully constructed instance.
     */
    private static volatile GlideUrlCache mInstance;
    public static GlideUrlCache getInstance() {
        if(null == mInstance) {
            synchronized (LOCK) {
                if (null == mInstance) {
                    mInstance = new GlideUrlCache();
                }
            }
        }
        return mInstance;
    }

    public void addDownloading(String url){
        synchronized (queueLOCK) {
            if (null == queue) {
                queue =new ArrayDeque<>();
            }

            queue.add(url);
        }
    }


    /**
     * 清除掉成功或者失败的url
     */
    public void cleanup(String url){
        synchronized (queueLOCK) {
            if (null != queue) {
                queue.remove(url);
            }

            if (null == mapCallback) {
                return;
            }

            // Matching callbacks are gathered first and removed in a second pass after the walk
            // over entries.
            List<DataFetcher.DataCallback> list = new ArrayList<>() ;

            for(Map.Entry<DataFetcher.DataCallback<? super InputStream>, String> entry : mapCallback.entrySet()){
                String mapKey = entry.getValue();
                DataFetcher.DataCallback value = entry.getKey();

                if (TextUtils.equals(mapKey, url)) {
                    list.add(value) ;
                }
            }


            for(DataFetcher.DataCallback value : list){
                mapCallback.remove(value) ;
            }
        }
    }



    /**
     * 判断是否在下载中
     */
    public boolean isDownloading(String url, DataFetcher.DataCallback<? super InputStream> callback){
        // Holding queueLOCK makes the check and the registration one step relative to onDataReady
        // and cleanup.
        synchronized (queueLOCK) {
            boolean isDow = false;
            if (null != queue) {
                isDow = queue.contains(url);
            }
            // When the URL is not queued, nothing is recorded and false is returned.
            if (isDow){
                addCallback(url,callback);
            }

            return isDow;
        }
    }


    public void onDataReady(String url , InputStream stream){
        synchronized (queueLOCK) {
            if(null == mapCallback){
                // With no callbacks registered, it only removes the URL from the queue.
                cleanup(url);
                return ;
            }

            for(Map.Entry<DataFetcher.DataCallback<? super InputStream>, String> entry : mapCallback.entrySet()){
                String mapKey = entry.getValue();
                DataFetcher.DataCallback value = entry.getKey();

                if (TextUtils.equals(mapKey, url)) {
                    try {
                        // Every matching callback receives the same stream object.
                        value.onDataReady(stream);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            // Re-enters queueLOCK, which Java allows for the thread already holding it.
            cleanup(url);
        }
    }

    /**
     * Does not call cleanup: the URL and its callbacks stay registered until cleanup or cancel
     * runs.
     */
    public void onFailure(String url , IOException e){
        synchronized (queueLOCK) {
            LogUtils.httpErrorWithTag(TAG, "GlideUrlCache" + "url:" + url + " e:" + e);
            if(null == mapCallback){
                return ;
            }

            for(Map.Entry<DataFetcher.DataCallback<? super InputStream>, String> entry : mapCallback.entrySet()){
                String mapKey = entry.getValue();
                DataFetcher.DataCallback value = entry.getKey();

                if (TextUtils.equals(mapKey, url)) {
                    try {
                        value.onLoadFailed(e);
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 取消
     */
    public void cancel(String url){
        // Same as cleanup: waiting callbacks are removed without being notified.
        cleanup(url);
    }


}
