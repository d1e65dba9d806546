/*
 * Gives the editing screens one entry point to the engine inherited from BaseEditThread. Each
 * getter returns one of the engine's LiveData holders and each command makes a single engine call,
 * so player, clip, transition and timeline state all live in the engine and are shared by anyone
 * holding that engine. Several public names differ from the engine calls behind them, so the body,
 * not the name, tells what a call does, and some pairs of methods reach the same engine call.
 * Views observe the returned holders, and onCleared empties two process-wide caches when the view
 * model is destroyed.
 */
package app.video.clip;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cache.EditCache;

import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorTransitionListener;
import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.edit.bean.VideoTransitionModel;
import com.talriza.chat.camera.edit.guide.IEditorGuide;
import com.talriza.chat.camera.edit.widget.playtrack.provider.VideoThumbProviderManager;
import com.talriza.chat.camera.recorder.bean.AnimationEffectInfo;

import app.clip.ClipSegment;
import app.editor.EditorViewModel;
import common.objectinfo.ObjectInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method forwards straight to engine and keeps no state of its own but the panel height. If
 * engine is null, all of them except setAutoPlay and the panel height throw NullPointerException. The getters return the engine's
 * MutableLiveData type, so callers can post values as well as observe.
 */
public class EditorPlayerViewModel extends BaseEditThread<EditorViewModel> {
    /**
     * Returns the engine's fullscreen holder itself, so a value posted through it reaches every
     * other observer of that engine state.
     */
    public MutableLiveData<Boolean> getPlayingFlagLive() {
        return engine.getFullscreenLiveData();
    }

    public MutableLiveData<Boolean> getFilterLive() {
        return engine.getSeekActiveLiveData();
    }

    // The engine's trim flag: true when back ends the trim/edit state (handleBack), false while editing.
    public MutableLiveData<Boolean> getLoadingLive() {
        return engine.getTrimLiveData();
    }

    /**
     * The Float values here come from the engine's clip progress holder, not from any scale
     * setting kept in this class.
     */
    public MutableLiveData<Float> getScaleLive() {
        return engine.getClipProgressLiveData();
    }

    public MutableLiveData<Integer> getTrackCountLive() {
        return engine.getTabIndexLiveData();
    }

    /**
     * Backed by the engine's play progress holder; setProgressPercent writes into this same
     * object.
     */
    public MutableLiveData<Float> getVolumeLive() {
        return engine.getPlayProgressLiveData();
    }

    public MutableLiveData<Boolean> getTransitionLive() {
        return engine.getPlayingLiveData();
    }

    public MutableLiveData<Boolean> getEditModeLive() {
        return engine.getStickerVisibleLiveData();
    }

    public MutableLiveData<Boolean> getPlayingLive() {
        return engine.getExportLiveData();
    }

    public MutableLiveData<Boolean> getLoopLive() {
        return engine.getPendingPlayLiveData();
    }

    public MutableLiveData<Long> getTimeLive() {
        return engine.getSeekPositionLiveData();
    }

    /**
     * Typed as read-only LiveData, unlike most getters here, so callers can observe the engine's
     * ready holder but cannot post to it through this reference.
     */
    public LiveData<Boolean> getSeekingLive() {
        return engine.getReadyLiveData();
    }

    /**
     * The ClipSegment list comes from the engine's subtitles holder, and setEffectList hands its
     * list to engine.setSubtitles.
     */
    public MutableLiveData<List<ClipSegment>> getTrackLive() {
        return engine.getSubtitlesLiveData();
    }

    public MutableLiveData<List<ClipEditInfo>> getClipListLive() {
        return engine.getClipsLiveData();
    }

    public MutableLiveData<Boolean> getSelectedLive() {
        return engine.getRefreshLiveData();
    }

    public MutableLiveData<Float> getOpacityLive() {
        return engine.getRotationLiveData();
    }

    public MutableLiveData<Boolean> getBgmLive() {
        return engine.getClipsEmptyLiveData();
    }

    public MutableLiveData<Integer> getRatioLive() {
        return engine.getTabLiveData();
    }

    public MutableLiveData<Boolean> getPlayStateLive() {
        return engine.getLoadingLiveData();
    }

    /**
     * Backed by the engine's position holder, which setPlayPosition writes directly.
     */
    public MutableLiveData<Long> getDurationLive() {
        return engine.getPositionLiveData();
    }

    /**
     * Also read-only: a view of the engine's focus holder.
     */
    public LiveData<Boolean> getReadyLive() {
        return engine.getFocusLiveData();
    }
    /**
     * The only LiveData this class creates. It holds null until setPanelHeight is first called,
     * and no engine call touches it.
     */
    private final MutableLiveData<Integer> panelHeight = new MutableLiveData<>();

    public MutableLiveData<Integer> getPanelHeight() {
        return panelHeight;
    }

    /**
     * setValue requires the main thread, and LiveData throws IllegalStateException when it is
     * called from another one.
     */
    public void setPanelHeight(int height) {
        panelHeight.setValue(height);
    }

    /**
     * Same engine call as getFrameTime, so both return the same total duration.
     */
    public long getTotalDuration() {
        return engine.getTotalDuration();
    }

    /**
     * seekTo and trimClip both end in engine.seekToPosition with their two arguments in the same
     * order, so the two methods behave identically.
     */
    public void seekTo(long position, int seekType) {
        engine.seekToPosition(position, seekType);
    }

    /**
     * seekToPercent and setSpeedValue both pass their float to engine.seekToRatio, so the value is
     * treated as a ratio either way.
     */
    public void seekToPercent(float percent, int seekType) {
        engine.seekToRatio(percent, seekType);
    }

    /**
     * Writes straight into the engine's position holder with setValue, skipping any engine method.
     * Observers of getDurationLive see the value, and the main-thread rule applies.
     */
    public void setPlayPosition(long position) {
        engine.getPositionLiveData().setValue(position);
    }

    /**
     * Same pattern for play progress, the holder behind getVolumeLive.
     */
    public void setProgressPercent(float percent) {
        engine.getPlayProgressLiveData().setValue(percent);
    }

    /**
     * undo makes this same startPlayback call.
     */
    public void startEffectPlay() {
        engine.startPlayback();
    }

    public long getTotalTime() {
        return engine.getPreviewDuration();
    }

    public long getPositionAt(int index) {
        return engine.getClipsDuration(index);
    }

    /**
     * flushBuffers makes this same pausePlayback call.
     */
    public void pause() {
        engine.pausePlayback();
    }

    public void stopAll() {
        engine.syncClipsToEditor();
    }

    /**
     * move hands its clip and time to engine.splitClip, and swap below passes its two indices in
     * the same order to engine.moveClipTo.
     */
    public void move(ClipEditInfo editInfo, long movePosition) {
        engine.splitClip(editInfo, movePosition);
    }

    public void swap(int fromPosition, int toPosition) {
       engine.moveClipTo(fromPosition, toPosition);
    }

    public IEditorGuide getGuide() {
        return engine.getGuide();
    }

    public void setEffectList(List<ClipSegment> effects) {
        engine.setSubtitles(effects);
    }

    public void setRotation(int rotation) {
        engine.setSeekClipIndex(rotation);
    }

    public void setTransitionListener(IEditorTransitionListener listener) {
        engine.setTransitionListener(listener);
    }

    public void setCanvasType(int type) {
        engine.setCurrentIndex(type);
    }

    public void setMuted(boolean muted) {
        engine.updateMaxPlayDuration(muted);
    }

    public void setShowGuide(boolean show) {
        engine.setFullscreenState(show);
    }

    public void setMirror(boolean mirror) {
        engine.setGuideVisible(mirror);
    }

    public void setGuide(IEditorGuide guide) {
        engine.setGuide(guide);
    }

    public void setDirty(boolean dirty) {
        engine.handleBack(dirty);
    }

    public void setLocked(Boolean locked) {
        engine.setTrimState(locked);
    }

    /**
     * Only delegates to BaseEditThread.setEditor, so no extra setup happens here.
     */
    @Override
    public void setEditor(IEditor editor) {
        super.setEditor(editor);
    }

    public void reset() {
        engine.updatePositionTime();
    }

    public void seek(long position) {
        // The position goes to engine.postPauseDelayed, not to a direct seek; setCurrentTime is
        // the method that calls engine.seekTo.
        engine.postPauseDelayed(position);
    }

    public void setCurrentTime(long time) {
        engine.seekTo(time);
    }

    public void setFrameTime(long time) {
        engine.setTimelineOffset(time);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // VideoThumbProviderManager and EditCache are shared singletons, so releasing and clearing
        // them here affects every other user in the process, not only this screen.
        VideoThumbProviderManager.getInstance().release(null);
        EditCache.INSTANCE.clear();
    }

    public void setEnableAudio(Boolean enable) {
        engine.setFocusState(enable);
    }

    public void resetGuide() {
        engine.setReady();
    }

    public void commit() {
        engine.resumePlayback();
    }

    public void clearCache() {
        engine.restartPlayback();
    }

    public void undo() {
        engine.startPlayback();
    }

    public void redo() {
        engine.stopPlayback();
    }

    public void release() {
        engine.clearLoadingLiveData();
    }

    public void trimClip(long duration, int state) {
        engine.seekToPosition(duration, state);

    }

    public void finishTrim() {
        engine.clearTransitionFlags();
    }

    public void selectTransitionAt(long splitTime, boolean invertSplit) {
        engine.togglePlayback(splitTime, invertSplit);
    }

    public void setSpeedValue(float speedValue, int seekType) {
        engine.seekToRatio(speedValue, seekType);
    }

    public void importFile(String filePath) throws IOException {
        engine.applyStickers(filePath);
    }

    public void finishEdit() {
        engine.rotateCurrentClip();
    }

    public void refreshTimeline() {
        engine.seekToEnd();
    }

    public void flushBuffers() {
        engine.pausePlayback();
    }

    public void startPreview() {
        engine.refreshClips();
    }

    /**
     * Returns the boolean from engine.finishEdit unchanged.
     */
    public boolean applyLoop(boolean loop) {
        return engine.finishEdit(loop);
    }

    public boolean applySpeedAt(int position, float value) {
        return engine.changeSpeed(position, value);
    }

    public void applyFlags(boolean isPortrait, boolean reverse) {
        engine.commitOperations(isPortrait, reverse);
    }

    public void stop() {
        engine.finishTransitionEdit();
    }

    public void applyBackground(String backgroundPath) {
        engine.publishMessage(backgroundPath);
    }

    public void setRatioMode(int ratioMode) {
        engine.setTabIndex(ratioMode);
    }

    public void updateClip(Clip newClip, int position) {
        engine.recordAddVideo(newClip, position);
    }

    public void prepare() {
        engine.togglePlaybackDefault();
    }

    public void play() {
        engine.cancelPendingPause();
    }

    public void insertClip(ClipEditInfo editInfo, int startTime, int endTime, boolean insert) {
        engine.applyTransition(editInfo, startTime, endTime, insert);
    }

    public LiveData<List<AnimationEffectInfo>> getAnimationEffectsLive() {
        return engine.getAnimationEffectsLiveData();
    }

    public void setAnimationEffects(ArrayList<AnimationEffectInfo> animationEffectInfos) {
        engine.setAnimationEffects(animationEffectInfos);
    }

    public LiveData<ObjectInfo> getStatusLive() {
        return engine.getNotifyLiveData();
    }

    /**
     * A null engine turns this into a silent no-op; once an engine is present, the flag goes to
     * setPreviewMode.
     */
    public void setAutoPlay(boolean autoPlay) {
        if (engine != null) {
            engine.setPreviewMode(autoPlay);
        }
    }

    public void setMuteAll(boolean isMute) {
        engine.setLoadingFlag(isMute);
    }

    public void setSnapEnabled(boolean snap) {
        engine.setSeekActive(snap);
    }

    public void setEraseMode(boolean eraseMode) {
        engine.setLooping(eraseMode);
    }

    public void setBlurEnabled(boolean blurEnabled) {
        engine.setLoop(blurEnabled);
    }

    public void setAspect(float aspectRatio) {
        engine.seekToFraction(aspectRatio);
    }

    public void setFilterEnabled(boolean filterEnabled) {
        engine.setPlaying(filterEnabled);
    }

    public void setStickerMode(int stickerMode) {
        engine.applyTransitionToAll(stickerMode);
    }

    public void setCropMode(int mode) {
        engine.setSelectedClipIndex(mode);
    }

    public long getClipEndAt(long position) {
        return engine.getTimelinePosition(position);
    }

    public long getAdjustedTime(long time) {
        return engine.updateTimestamp(time);
    }

    public ClipEditInfo getClipInfo(int index) {
        return engine.getClipAt(index);
    }

    /**
     * Fixed at 3000, and getMaxDuration below at 60000. Neither reads the engine, so both work
     * with no engine set.
     */
    public long getMinDuration() {
        return 3000;
    }

    public long getMaxDuration() {
        return 60000;
    }

    public void setTimeOffset(long timeOffset) {
        engine.updateProgress(timeOffset);
    }

    public int getClipAt(int index) {
        return engine.getTransitionType(index);
    }

    public float getScaleAt(int index, int clipIndex) {
        return engine.getClipSpeedRatio(index, clipIndex);
    }

    public long getFrameAt(int index, float scaleLevel) {
        return engine.getClipDurationAt(index, scaleLevel);
    }

    public long getTimeAt(int clipIndex, long clipDuration) {
        return engine.getClipPosition(clipIndex, clipDuration);
    }

    /**
     * Calls engine.undoTo(index) and returns its result, so checking the lock runs whatever undoTo
     * does to the engine.
     */
    public boolean isClipLocked(int index) {
        return engine.undoTo(index);
    }

    public float getClipSpeed(ClipEditInfo clip) {
        return engine.getClipSpeedOf(clip);
    }

    public long getClipDuration(ClipEditInfo clip) {
        return engine.getClipShowDuration(clip);
    }

    public long getDuration() {
        return engine.getDisplayDuration();
    }

    public List<VideoTransitionModel> getEffectList() {
        return engine.getTransitions();
    }

    public List<ClipEditInfo> getClipList() {
        return engine.getClips();
    }

    public int getCurrentIndex() {
        // Returns engine.getClipCount(), a count rather than a selected position.
        return engine.getClipCount();
    }

    public Clip[] getClips() {
        return engine.getPreviewClips();
    }

    public void setClips(Clip[] clips, boolean refresh, boolean play) {
        engine.setClips(clips, refresh, play);
    }

    public void setTrackIndex(int index) {
        // Calls engine.deleteClip(index), so the engine's delete runs for that index.
        engine.deleteClip(index);
    }

    public boolean isRecording() {
        return engine.isLoopEnabled();
    }

    public boolean isReady() {
        return engine.isInPreview();
    }

    public long getRangeEnd() {
        return engine.getTimelineOffset();
    }

    public boolean isClipValid(Clip selectedClip, int clipIndex) {
        // Returns the result of engine.insertClip, so this check runs the engine's insert for that
        // clip and index.
        return engine.insertClip(selectedClip, clipIndex);
    }

    public long getFrameTime() {
        return engine.getTotalDuration();
    }

    public ClipEditInfo getCurrentClip() {
        return engine.getSelectedClip();
    }

    /**
     * getCurrentMode returns the selected clip index and getCurrentPosition the pending clip
     * index, both read fresh from the engine on every call.
     */
    public int getCurrentMode() {
        return engine.getSelectedClipIndex();
    }

    public int getCurrentPosition() {
        return engine.getPendingClipIndex();
    }

    public boolean isPlaying() {
        return engine.isPlaying();
    }
}
