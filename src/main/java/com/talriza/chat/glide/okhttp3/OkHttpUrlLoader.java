/*
 * A Glide model loader that fetches every GlideUrl through OkHttpStreamFetcher on one
 * Call.Factory. The no-argument Factory builds a single shared OkHttpClient on first use from the
 * interceptors in Configuration at that moment; interceptors added later do not reach that client.
 * Glide calls Factory.build for loaders, and every loader from one factory shares its client.
 */
package com.talriza.chat.glide.okhttp3;

import androidx.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Loads GlideUrls through OkHttp; the client carries the interceptors that the app puts in
 * {@link Configuration#interceptorList} before the first image load.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory client;

    public OkHttpUrlLoader(@NonNull Call.Factory client) {
        this.client = client;
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // True for every GlideUrl, so this loader takes all of them.
        return true;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // The GlideUrl itself is the cache key of the load.
        return new LoadData<>(model, new OkHttpStreamFetcher(client, model));
    }

    /** Interceptors for image requests, in the order they run. */
    public static class Configuration {
        /**
         * A copy-on-write list, so the client build can iterate it while another thread adds to it
         * without a ConcurrentModificationException.
         */
        public static final List<Interceptor> interceptorList = new CopyOnWriteArrayList<>();
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Volatile so that, with the double check below, other threads see a fully built client.
         */
        private static volatile Call.Factory internalClient;
        private final Call.Factory client;

        public Factory() {
            // Uses the shared client, built once for all factories made this way.
            this(getInternalClient());
        }

        public Factory(@NonNull Call.Factory client) {
            this.client = client;
        }

        private static Call.Factory getInternalClient() {
            // The second null check inside the lock stops two threads that both saw null from
            // building two clients.
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        for (Interceptor interceptor : Configuration.interceptorList) {
                            builder.addInterceptor(interceptor);
                        }
                        internalClient = builder.build();
                    }
                }
            }
            return internalClient;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        /**
         * Nothing to release; the shared client stays for later factories.
         */
        @Override
        public void teardown() {
        }
    }
}
