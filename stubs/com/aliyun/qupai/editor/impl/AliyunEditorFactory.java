// Stand-in for the Aliyun short-video SDK (proprietary, not served; the editing engine is not rebuilt):
// an editor that cannot render: init() returns ERROR_ENGINE_UNAVAILABLE; it keeps the project's clip list
// (read from the project file written by AliyunIImport) so clip queries still answer.
package com.aliyun.qupai.editor.impl;

import android.net.Uri;
import android.content.Context;
import android.view.SurfaceView;

import com.aliyun.editor.EditorCallBack;
import com.aliyun.editor.EffectType;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.svideo.sdk.external.struct.AliyunIClipConstructor;
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public final class AliyunEditorFactory {
    public static final int ERROR_ENGINE_UNAVAILABLE = -1;

    private AliyunEditorFactory() {
    }

    /**
     * The callBack is ignored, so none of its playback, progress, end, error or data-ready methods
     * is ever called by this editor, whereas the SDK's editor reports those events through it.
     */
    public static AliyunIEditor creatAliyunEditor(Uri projectUri, EditorCallBack callBack) {
        return new Editor(projectUri);
    }

    private static final class Clips implements AliyunIClipConstructor {
        private final List<AliyunClip> clips = new ArrayList<>();

        @Override
        public List<AliyunClip> getAllClips() {
            return clips;
        }

        @Override
        public AliyunClip getMediaPart(int index) {
            return index >= 0 && index < clips.size() ? clips.get(index) : null;
        }

        @Override
        public void updateMediaClip(int index, AliyunClip clip) {
            if (index >= 0 && index < clips.size()) {
                clips.set(index, clip);
            }
        }
    }

    private static final class Editor implements AliyunIEditor {
        private final Clips clips = new Clips();

        Editor(Uri projectUri) {
            String path = projectUri == null ? null : projectUri.getPath();
            if (path != null && new File(path).isFile()) {
                try (Reader reader = new FileReader(path)) {
                    List<AliyunClip> read = new Gson().fromJson(reader, new TypeToken<List<AliyunClip>>() {
                    }.getType());
                    if (read != null) {
                        clips.clips.addAll(read);
                    }
                } catch (Exception ignored) {
                    // not a project written by the import stand-in: no clips
                }
            }
        }

        @Override
        public int init(SurfaceView view, Context context) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void setDisplayMode(VideoDisplayMode mode) {
        }

        @Override
        public void setVolume(int volume) {
        }

        @Override
        public void setFillBackgroundColor(int color) {
        }

        @Override
        public int applyMusic(EffectBean music) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int applyMusicMixWeight(int id, int weight) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int getMusicLastApplyId() {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int applyFilter(EffectBean filter) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int addAnimationFilter(EffectFilter filter) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int removeAnimationFilter(EffectFilter filter) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public void clearAllAnimationFilter() {
        }

        @Override
        public int resetEffect(EffectType type) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int rate(float rate, long startTime, long endTime, boolean needOriginDuration) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int invert() {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int repeat(int times, long startTime, long endTime, boolean needOriginDuration) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public void saveEffectToLocal() {
        }

        @Override
        public int play() {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int pause() {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int resume() {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int stop() {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int replay() {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int seek(long time) {
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public boolean isPaused() {
            return false;
        }

        private long clipsDuration() {
            long total = 0;
            for (AliyunClip c : clips.clips) {
                total += Math.max(0, c.getEndTime() - c.getStartTime());
            }
            return total;
        }

        @Override
        public long getDuration() {
            return clipsDuration();
        }

        @Override
        public long getStreamDuration() {
            return clipsDuration();
        }

        @Override
        public long getCurrentPlayPosition() {
            return 0;
        }

        @Override
        public long getCurrentStreamPosition() {
            return 0;
        }

        @Override
        public int getVideoWidth() {
            return 0;
        }

        @Override
        public int getVideoHeight() {
            return 0;
        }

        @Override
        public int getRotation() {
            return 0;
        }

        @Override
        public AliyunIClipConstructor getSourcePartManager() {
            return clips;
        }

        @Override
        public int applySourceChange() {
            return ERROR_ENGINE_UNAVAILABLE;
        }
    }
}
