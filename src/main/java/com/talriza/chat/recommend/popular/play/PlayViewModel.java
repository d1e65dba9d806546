/*
 * Decides which AfVideoInfo the player should load and publishes it through videoInfoLiveData,
 * reading quality state from the shared VideoQualityManager singleton. playVideo is the entry
 * point. With auto-switch off, it publishes the video unchanged. With auto-switch on, it compares
 * the selected quality with the one in the playback LiveData, then either publishes a
 * quality-specific copy through switchQuality or has the manager check the selected quality. Log
 * fields are filled on a fixed executor thread after the task is submitted, so they may be written
 * after observers have received the object.
 */
package com.talriza.chat.recommend.popular.play;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.expose.quality.QualityChangeResult;
import app.retry.LoopViewModel;
import executor.AppExecutors;
import quality2.VideoQualityManager;

import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.VideoUrlList;

import java.util.List;

public class PlayViewModel extends LoopViewModel {

    /**
     * Publishing uses setValue, so playVideo and switchQuality must run on the main thread.
     */
    private MutableLiveData<AfVideoInfo> videoInfoLiveData = new MutableLiveData<>();
    private LiveData<QualityChangeResult> playerStateLiveData;
    private LiveData<Quality> qualityLiveData;

    public PlayViewModel() {
        // Both LiveData come from the singleton manager, so every instance of this view model
        // observes the same state.
        playerStateLiveData = VideoQualityManager.getInstance().getPlaybackLiveData();
        qualityLiveData = VideoQualityManager.getInstance().getPreferredQualityLiveData();
    }

    private void fillLogInfo(AfVideoInfo info, Quality selectedQuality) {
        if (info == null) {
            return;
        }
        // A type of -1 means no type, which leaves the title as "none".
        int defaultType = info.getDefaultType();
        // Take the type of the url entry that is actually being played
        List<VideoUrlList> videoUrlList = info.getVideoUrlList();
        if (videoUrlList != null) {
            for (VideoUrlList videoList : videoUrlList) {
                if (TextUtils.equals(videoList.getUrl(), info.getUrl())) {
                    defaultType = videoList.getType();
                    break;
                }
            }
        }
        // Stays "none" when the type is -1, when the manager has no quality list, or when no
        // quality in it has this definition type.
        String defaultTitle = "none";
        if (defaultType != -1) {
            List<Quality> qualities = VideoQualityManager.getInstance().getQualityList();
            if (qualities != null) {
                for (Quality quality : qualities) {
                    if (defaultType == quality.getDefinitionType()) {
                        defaultTitle = quality.getTitleForLog();
                        break;
                    }
                }
            }
        }
        // logPageDuration is 1 when the manager's current quality has definition type -1, and 0
        // otherwise.
        if (VideoQualityManager.getInstance().getCurrentQuality().getDefinitionType() == -1) {
            info.logPageDuration = 1;
        } else {
            info.logPageDuration= 0;
        }
        // Builds current-selected-default; with no selection the default title fills the middle
        // slot. For example, current "720", no selection and default "480" give "720-480-480".
        info.logData = VideoQualityManager.getInstance().getCurrentQuality().getTitleForLog()
                + "-" + (selectedQuality == null ? defaultTitle : selectedQuality.getTitleForLog()) + "-" + defaultTitle;
    }

    public void playVideo(AfVideoInfo afVideoInfo) {
        if (VideoQualityManager.getInstance().isAutoSwitch()) {
            Quality selectedQuality = VideoQualityManager.getInstance().getSelectedQuality();
            // Null until the manager has posted a playback state.
            QualityChangeResult playerState = getPlayerStateLiveData().getValue();
            // With no selected quality, the video is published unchanged and logged without a
            // switched quality.
            if (selectedQuality == null) {
                submitLogTask(afVideoInfo, null);
                videoInfoLiveData.setValue(afVideoInfo);
                return;
            }
            // When the playing quality is unknown, nothing is published for this call.
            if (playerState == null || playerState.getQuality() == null) {
                return;
            }
            // A quality-specific copy is published only when the player is already on the selected
            // definition type.
            if (playerState.getQuality().getDefinitionType() == selectedQuality.getDefinitionType()) {
                switchQuality(selectedQuality, afVideoInfo);
            } else {
                // Tags the selected quality with switch type 2, this video's id and zero buffer
                // time before handing it to the manager; nothing is published on this branch.
                selectedQuality.setLogSwitchType(2);
                selectedQuality.setLogVideoId(afVideoInfo.vid);
                selectedQuality.setLogBufferTime(0);
                VideoQualityManager.getInstance().isQualityAvailable(selectedQuality);
            }
        } else {
            videoInfoLiveData.setValue(afVideoInfo);
        }
    }

    public void switchQuality(Quality quality, AfVideoInfo currentVideoInfo) {
        // Observers get the manager's copy for the given quality, while the log task annotates the
        // original currentVideoInfo.
        AfVideoInfo switchVideoInfo = VideoQualityManager.getInstance()
                    .withQuality(currentVideoInfo, quality);
        submitLogTask(currentVideoInfo, quality);
        videoInfoLiveData.setValue(switchVideoInfo);
    }

    private void fillLogInfoInBackground(AfVideoInfo vi, Quality switchedQuality) {
        fillLogInfo(vi, switchedQuality);
    }

    private void submitLogTask(AfVideoInfo vi, Quality switchedQuality) {
        // Skips a null video before any task is queued.
        if (vi == null) {
            return;
        }
        AppExecutors.getInstance().getFixedExecutor()
                .submit(() -> fillLogInfoInBackground(vi, switchedQuality));
    }

    public void release() {
        // Resets the shared singleton, which affects every user of the manager, not only this view
        // model.
        VideoQualityManager.getInstance().reset();
    }

    public void selectQuality(Quality target) {
        VideoQualityManager.getInstance().canUpgradeTo(target);
    }

    public void setDefaultQuality(Quality target) {
        VideoQualityManager.getInstance().isAboveQuality(target);
    }

    public LiveData<AfVideoInfo> getVideoInfoLiveData() {
        return videoInfoLiveData;
    }

    public LiveData<Quality> getQualityLiveData() {
        return qualityLiveData;
    }

    public LiveData<QualityChangeResult> getPlayerStateLiveData() {
        return playerStateLiveData;
    }
}
