// Stand-in for the Aliyun short-video SDK (proprietary, not served; the editing engine is not rebuilt): the video editor.
package com.aliyun.qupai.editor;

import android.content.Context;
import android.view.SurfaceView;

import com.aliyun.editor.EffectType;
import com.aliyun.svideo.sdk.external.struct.AliyunIClipConstructor;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;

public interface AliyunIEditor {
    int init(SurfaceView view, Context context);

    void onDestroy();

    void setDisplayMode(VideoDisplayMode mode);

    void setVolume(int volume);

    void setFillBackgroundColor(int color);

    int applyMusic(EffectBean music);

    int applyMusicMixWeight(int id, int weight);

    int getMusicLastApplyId();

    int applyFilter(EffectBean filter);

    int addAnimationFilter(EffectFilter filter);

    int removeAnimationFilter(EffectFilter filter);

    void clearAllAnimationFilter();

    int resetEffect(EffectType type);

    int rate(float rate, long startTime, long endTime, boolean needOriginDuration);

    int invert();

    int repeat(int times, long startTime, long endTime, boolean needOriginDuration);

    void saveEffectToLocal();

    int play();

    int pause();

    int resume();

    int stop();

    int replay();

    int seek(long time);

    boolean isPlaying();

    boolean isPaused();

    long getDuration();

    long getStreamDuration();

    long getCurrentPlayPosition();

    long getCurrentStreamPosition();

    int getVideoWidth();

    int getVideoHeight();

    int getRotation();

    AliyunIClipConstructor getSourcePartManager();

    int applySourceChange();
}
