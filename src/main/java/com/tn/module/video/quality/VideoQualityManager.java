/*
 * Singleton QualitySelector that keeps the selected video quality and the quality list. A
 * selection is held in LiveData and persisted to MMKV under K_QUALITY, and the constructor
 * restores it from there. applyConfig loads the config JSON from the caller or from the
 * K_QUALITY_CONFIG cache, caches the new JSON, and parses it on an IO thread. The sorted result is
 * published to the main thread into the volatile qualityConfig, which getQualities and
 * isAutoQuality read.
 */
package com.tn.module.video.quality;

import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.video.player.QualitySelector;
import app.video.res.VideoStringRes;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonElement;
import com.tn.module.video.api.Quality;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class VideoQualityManager implements QualitySelector {

    /**
     * The holder class is loaded only on the first getInstance call, so the JVM builds the
     * instance lazily and only once.
     */
    private static class InstanceHolder {
        private static final QualitySelector instance = new VideoQualityManager();
    }
    /**
     * Written on the main thread in onNext and read by getters on any thread, hence volatile.
     */
    private volatile VideoQualityConfig qualityConfig;

    /**
     * The constructor calls getCurrentQuality before this field is assigned, which is why
     * getCurrentQuality checks it for null.
     */
    private final MutableLiveData<Quality> currentQuality;
    private final MutableLiveData<Quality> qualityChanges = new MutableLiveData<>();

    public VideoQualityManager() {
        final Quality quality = getCurrentQuality();
        currentQuality = new MutableLiveData<>(quality);
    }

    /**
     * 缓存的清晰度定义表转成javaBean
     *
     * @param text cachedString
     * @return VideoQualityConfig
     */
    private static VideoQualityConfig parseConfig(String text) throws Throwable {
        final VideoQualityConfig config = GsonUtils.fromJson(text, VideoQualityConfig.class);
        if (config != null && config.getQualityList() != null) {
            // The sort happens here, on the IO thread, before the config is published, so readers
            // only ever see the list already ordered.
            Collections.sort(config.getQualityList(), VideoQualityManager::compareQuality);
        }
        return config;
    }

    /**
     * Negative definition types come first, and the rest follow in descending order; for example,
     * types [360, -1, 720] sort to [-1, 720, 360].
     */
    private static int compareQuality(Quality o1, Quality o2) {
        if (o1.getDefinitionType() < 0 && o2.getDefinitionType() >= 0) {
            return -1;
        }
        if (o2.getDefinitionType() < 0 && o1.getDefinitionType() >= 0) {
            return 1;
        }
        return o2.getDefinitionType() - o1.getDefinitionType();
    }

    @Override
    public Quality getCurrentQuality() {
        // The lookup order is the in-memory LiveData value, then the JSON persisted by
        // selectQuality, then Quality.Companion.create().
        if (currentQuality != null) {
            final Quality quality = currentQuality.getValue();
            if (quality != null) {
                return quality;
            }
        }
        final String mmkvString = QualityMmkv.INSTANCE.getMmkv().getString("K_QUALITY", "");
        if (!TextUtils.isEmpty(mmkvString)) {
            final Quality mmkvQua = GsonUtils.fromJson(mmkvString, Quality.class);
            if (mmkvQua != null) {
                return mmkvQua;
            }
        }
        return Quality.Companion.create();
    }

    @Override
    public LiveData<Quality> getQualityLive() {
        return currentQuality;
    }
    @Override
    public boolean isAutoQuality() {
        return qualityConfig != null && qualityConfig.isEnableStatus();
    }

    @Override
    public List<Quality> getQualities() {
        if (qualityConfig != null && qualityConfig.getQualityList() != null) {
            return qualityConfig.getQualityList();
        }
        return Collections.emptyList();
    }

    @Override
    public boolean selectQuality(Quality quality) {
        if (quality == null) {
            return false;
        }
        // LiveData.setValue must run on the main thread, so this method must be called there;
        // notifyQualityChanged, by contrast, accepts any thread.
        currentQuality.setValue(quality);
        notifyQualityChanged(quality);
        // 缓存当前选中的清晰度
        QualityMmkv.INSTANCE.getMmkv()
                .putString("K_QUALITY", GsonUtils.toJson(quality));
        return true;
    }

    @Override
    public String getVideoUrl() {
        return  Utils.getApp().getString(VideoStringRes.video_quality_default);

    }

    /**
     * 更新清晰度配置
     *
     * @param config 为 null 时读取缓存的配置
     */
    @Override
    public void applyConfig(JsonElement config) {

            // With a null argument, the cached JSON is read (an empty string if nothing was ever
            // saved). Otherwise the element is serialised and cached first, so a later
            // applyConfig(null) restores it.
            final Observable<String> configJsonString = config == null ?
                    Observable.just("K_QUALITY_CONFIG").map(VideoQualityManager::readConfigJson) :
                    Observable.just(config).map(JsonElement::toString).doOnNext(VideoQualityManager::saveConfigJson);

            // A parse exception, or a null result from the mapper (RxJava rejects null items),
            // ends in onError, and qualityConfig keeps its previous value.
            configJsonString.map(VideoQualityManager::parseConfig)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<VideoQualityConfig>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                        @Override
                        public void onNext(VideoQualityConfig config) {
                            qualityConfig = config;
                        }
                        @Override
                        public void onError(Throwable e) {
                            logMessage("updateQualityConfig:" + e.getMessage());
                        }
                        @Override
                        public void onComplete() {
                        }
                    });

        // This runs right after subscribing, before the asynchronous parse has finished.
        logMessage("updateQualityConfig:" + config);
    }

    /**
     * Uses setValue when already on the main looper, so observers update at once; otherwise it
     * uses postValue, which moves the update to the main thread.
     */
    protected <T> void setLiveDataValue(final T value, final MutableLiveData<T> liveData) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }

    public static QualitySelector getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns an empty string when the key has never been written.
     */
    private static String readConfigJson(String key) throws Throwable {
        return QualityMmkv.INSTANCE.getMmkv()
                .getString(key, "");
    }

    /** Caches the server's config JSON under K_QUALITY_CONFIG, which applyConfig(null) reloads. */
    private static void saveConfigJson(String json) throws Throwable {
        QualityMmkv.INSTANCE.getMmkv().putString("K_QUALITY_CONFIG", json);
    }

    private void logMessage(String message) {
    }

    public void notifyQualityChanged(Quality quality) {
        setLiveDataValue(quality, qualityChanges);
    }
}
