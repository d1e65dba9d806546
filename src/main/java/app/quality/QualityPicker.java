/*
 * Contract for choosing video playback quality. It exposes the current, default, fallback and
 * selected qualities, plus LiveData streams for quality, preferred quality and playback-change
 * results. Its helpers test availability, upgrades and preloading, or derive a video URL or a
 * quality-specific video copy.
 */
package app.quality;

import android.util.SparseArray;

import androidx.lifecycle.LiveData;

import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

import app.expose.quality.QualityChangeResult;

/**
 * 画质选择器接口
 */
public interface QualityPicker {
    LiveData<Quality> getQualityLiveData();

    Quality getCurrentQuality();

    boolean isAutoSwitch();

    List<Quality> getQualityList();

    Quality getDefaultQuality();

    boolean isQualityAvailable(Quality quality);

    LiveData<QualityChangeResult> getPlaybackLiveData();

    void setUrl(String value);

    boolean isPreloaded(Quality quality);

    AfVideoInfo withQuality(AfVideoInfo video, Quality quality);

    boolean isAboveQuality(Quality quality);

    String getVideoUrl(AfVideoInfo video, int index);

    void reset();

    boolean canUpgradeTo(Quality quality);

    long getBufferTime();

    Quality getFallbackQuality();

    /**
     * Takes URLs in a SparseArray keyed by int, together with a separate default URL and an int
     * quality.
     */
    String pickUrl(SparseArray<String> urls, String defaultUrl, int quality, boolean flag);

    int getQualityScore(AfVideoInfo video);

    Quality getSelectedQuality();

    LiveData<Quality> getPreferredQualityLiveData();
}
