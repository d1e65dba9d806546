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
    /**
     * Carries the current quality. The preferred quality has its own stream in
     * getPreferredQualityLiveData.
     */
    LiveData<Quality> getQualityLiveData();

    Quality getCurrentQuality();

    boolean isEnabled();

    List<Quality> getQualityList();

    Quality getDefaultQuality();

    boolean isQualityAvailable(Quality quality);

    LiveData<QualityChangeResult> getQualityChangeLiveData();

    /**
     * Takes the quality as a String, while the other methods take Quality.
     */
    void updateQuality(String value);

    boolean isCurrentQuality(Quality quality);

    /**
     * Callers should use the returned AfVideoInfo, not assume the argument itself was changed.
     */
    AfVideoInfo applyQuality(AfVideoInfo video, Quality quality);

    boolean isQualitySupported(Quality quality);

    String getPlayUrl(AfVideoInfo video, int index);

    void reset();

    boolean isQualityEnabled(Quality quality);

    long getUpdateTime();

    Quality getPreferredQuality();

    String selectUrl(SparseArray<String> urls, String defaultUrl, int quality, boolean flag);

    int getQualityLevel(AfVideoInfo video);

    Quality getSelectedQuality();

    LiveData<Quality> getPreferredQualityLiveData();
}
