/*
 * Manages animation effects on a video editor during playback. A start event pushes an open-ended
 * filter at the current stream position, hands it to the RecorderController and resumes playback;
 * a stop event pauses, trims the newest filter to end at the current position and re-adds it. The
 * editor callback publishes progress fractions and, on the main thread, pauses a running effect
 * close to the end. onEnd marks the stream as ended while an effect runs, which blocks new starts
 * until a seek or resume clears it. Each filter change goes out as an EffectEvent with the overlay
 * flag, a type (0 added, 1 removed, 3 cleared) and streamDuration / 1000.
 */
package com.talriza.chat.camera.recorder.edit;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import b.a.a.c;
import com.aliyun.editor.EditorCallBack;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.talriza.chat.camera.effect.model.EffectData;
import com.talriza.chat.camera.recorder.controller.RecorderController;
import com.talriza.chat.utils.Logger;

import java.util.Stack;

public class EditAnimationEffectPresenterV2 {

    private AliyunIEditor editor;
    private RecorderController recorderController;
    private Stack<EffectFilter> effectStack;
    private AnimationEffectListener listener;
    /**
     * Stream position at the last effect start, divided by 1000 when used as a filter start time.
     */
    private long startPosition;
    /**
     * Fetched from the editor on the first progress callback; until then it is 0, so EffectEvents
     * sent earlier carry 0 as their duration.
     */
    private long streamDuration;
    /**
     * True from an effect start until its stop, or until the near-end check in the progress
     * runnable clears it.
     */
    private boolean effectActive = false;
    private boolean nearStreamEnd = false;
    /**
     * Set by onEnd only while an effect runs. It blocks startAnimationEffect and makes
     * stopAnimationEffect trim to the full stream duration. A position change, resumeEditing or
     * resumeOnStart clears it, and the latter two also call editor.play().
     */
    private boolean streamEnded = false;
    /**
     * True while a position change other than type 2 is in progress; onPlayProgress then posts no
     * progress events, leaving the value posted by the position handler in place.
     */
    private boolean seeking = false;
    private Handler handler;
    private boolean overlayEnabled;

    /**
     * Creates the empty stack and a handler on the main looper. The listener is not set here, so
     * start and stop events are applied by this class.
     */
    public EditAnimationEffectPresenterV2(RecorderController recorderController, AliyunIEditor editor) {
        this.effectStack = new Stack<>();
        this.recorderController = recorderController;
        this.editor = editor;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    public void registerEvents() {
        c.a().a(this, "onAnimationEffectEvent");
        c.a().a(this, "onUndoEffectEvent");
        c.a().a(this, "onChangeStreamPositionEvent");
    }

    /**
     * editor is null afterwards; the stream-position handler and the progress runnable check for that.
     */
    public void unregisterEvents() {
        c.a().b(this);
        editor = null;
    }

    @Keep
    public void onAnimationEffectEventMainThread(AnimationEffectEvents.AnimationEvent event) {
        if (event.type == 0) {
            if (listener != null) {
                listener.onAnimationEffectStart(event);
            } else {
                startAnimationEffect(event.effect);
            }
        } else if (event.type == 1) {
            if (listener != null) {
                listener.onAnimationEffectStop(event);
            } else {
                stopAnimationEffect(event.effect);
            }
        }
    }

    @Keep
    public void onUndoEffectEventMainThread(PlaybackEvents.UndoEvent event) {
        undoLastAnimationEffect();
    }

    @Keep
    public void onChangeStreamPositionEventMainThread(PlaybackEvents.StreamPositionEvent event) {
        // Type 2 ends seeking; every other type starts or continues it.
        if (event.type != 2) {
            seeking = true;
        } else {
            seeking = false;
        }
        if (editor != null) {
            recorderController.onPlayPause();
            if (streamEnded) {
                streamEnded = false;
            }
            // Progress is clamped to 1.0 before scaling, so 1.2 on a 10,000,000 duration seeks to
            // 10,000,000. The log line below prints the unclamped value.
            editor.seek((long) (Math.min(1.0f, event.progress) * editor.getStreamDuration()));
            Logger.debug("EditAnimation","EditAnimationEffectPresenterV2" + "onChangeStreamPositionEventMainThread: " + (long) (event.progress * editor.getStreamDuration()) + "type" + event.type);
            // The requested progress is posted as a ProgressEvent here because onPlayProgress
            // stays silent while seeking is true.
            c.a().c(new PlaybackEvents.ProgressEvent(event.progress));
        }
    }

    public interface AnimationEffectListener {
        void onAnimationEffectStart(AnimationEffectEvents.AnimationEvent event);
        void onAnimationEffectStop(AnimationEffectEvents.AnimationEvent event);
    }

    public boolean isEffectActive() {
        return effectActive;
    }

    public EditorCallBack getEditorCallback() {
        return editorCallback;
    }

    private EditorCallBack editorCallback = new EditorCallBack() {
        @Override
        public void onPlayProgress(long progress, long duration) {
            // streamDuration is cached once. The posted fraction is the callback's duration
            // argument over it, so 3,000,000 / 12,000,000 gives 0.25.
            if (streamDuration == 0) {
                streamDuration = editor.getStreamDuration();
            }
            if (!seeking) {
                c.a().c(new PlaybackEvents.ProgressEvent((float) duration / streamDuration));
            }
            // Editor state is read on the main thread, and the editor null check covers runnables
            // that run after unregisterEvents.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (editor == null) {
                        return;
                    }
                    long position = editor.getCurrentPlayPosition();
                    // Stop a running effect shortly before the end of the stream
                    if (isEffectActive() && editor.getDuration() - position < 100000) {
                        // Only playback is paused and effectActive cleared; the top filter keeps
                        // its open-ended duration until a stop event trims it.
                        pausePlayback();
                        effectActive = false;
                        nearStreamEnd = true;
                    }
                    if (editor.getDuration() - position >= 100000) {
                        // nearStreamEnd is set while within 100000 units of the end and cleared
                        // once the position is 100000 or more away.
                        nearStreamEnd = false;
                    }
                }
            });
        }
        @Override
        public void onEnd(int result) {
            // Only an end reached while an effect runs is remembered; an end without an effect
            // leaves streamEnded false.
            if (effectActive) {
                streamEnded = true;
            }
        }
        @Override
        public void onDataReady() { }
        @Override
        public void onError(int id) {}
        @Override
        public int onTextureRender(int texture, int width, int height) { return 0; }
        @Override
        public int onCustomRender(int texture, int width, int height) { return texture; }
    };

    protected void startAnimationEffect(EffectData effect) {
        // After the stream has ended mid-effect, starts are ignored until a seek or resume clears
        // streamEnded.
        if (streamEnded) {
            return;
        }
        effectActive = true;
        resumePlayback();
        startPosition = editor.getCurrentStreamPosition();
        // Open-ended filter starting at position / 1000, so 4,200,000 gives 4200; the same values
        // go into the published EffectInfo.
        EffectFilter filter = new EffectFilter.Builder().path(effect.getPath()).startTime(startPosition / 1000).duration(Integer.MAX_VALUE).build();
        effectStack.push(filter);
        editor.addAnimationFilter(filter);
        recorderController.addEffect(filter);
        Logger.debug("EditAnimation", "EditAnimationEffectPresenterV2" + "startAnimationEffect: " + filter.toString());
        c.a().c(new EffectEvent(new EffectInfo(effect.getPath(), startPosition / 1000, Integer.MAX_VALUE), overlayEnabled, 0, streamDuration / 1000));
    }

    protected void stopAnimationEffect(EffectData effect) {
        // A stop is skipped only when the stream has ended and no effect is running. A stop after
        // the near-end pause, with effectActive false and streamEnded false, still trims the
        // filter.
        if (streamEnded && !effectActive) {
            return;
        }
        effectActive = false;
        pausePlayback();
        if(!effectStack.empty()) {
            // Peeks rather than pops, so the trimmed filter stays on the stack for undo.
            EffectFilter filter = effectStack.get(effectStack.size() - 1);
            editor.removeAnimationFilter(filter);
            Logger.debug("EditAnimation", "EditAnimationEffectPresenterV2" + "stopAnimationEffect: REMOVE_EFFECT" + filter.toString());
            c.a().c(new EffectEvent(new EffectInfo(filter.getPath(), filter.getStartTime(), filter.getDuration()), overlayEnabled, 1, streamDuration / 1000));
            long position = editor.getCurrentStreamPosition();
            // The end point is the full stream duration if the stream ended or the position reads
            // 0, otherwise the current position: position 6,000,000 with start 4200 gives |6000 -
            // 4200| = 1800.
            filter.setDuration(Math.abs((streamEnded || position == 0 ? streamDuration : position) / 1000 - filter.getStartTime()));
            editor.addAnimationFilter(filter);
            Logger.debug("EditAnimation", "EditAnimationEffectPresenterV2" + "stopAnimationEffect: ADD_EFFECT" + filter.toString());
            // Listeners receive a removal of the open-ended span followed by an addition of the
            // trimmed one.
            c.a().c(new EffectEvent(new EffectInfo(filter.getPath(), filter.getStartTime(), filter.getDuration()), overlayEnabled, 0, streamDuration / 1000));
        }
    }

    /**
     * Pops the newest filter, removes it from both editor and controller and publishes a type 1
     * event; an empty stack does nothing.
     */
    public void undoLastAnimationEffect() {
        if (!effectStack.isEmpty()) {
            EffectFilter filter = effectStack.pop();
            editor.removeAnimationFilter(filter);
            Logger.debug("EditAnimation","EditAnimationEffectPresenterV2" + "undoLastAnimationEffect: " + filter.toString());
            recorderController.removeEffect(filter);
            c.a().c(new EffectEvent(new EffectInfo(filter.getPath(), filter.getStartTime(), filter.getDuration()), overlayEnabled, 1, streamDuration / 1000));
        }
    }

    public void clearAnimationEffects() {
        effectStack.clear();
        editor.clearAllAnimationFilter();
        recorderController.clearEffects();
        // Type 3 with a null EffectInfo tells listeners that every effect was dropped at once.
        c.a().c(new EffectEvent(null, overlayEnabled, 3, streamDuration / 1000));
    }

    public void pauseEditing() {
        pausePlayback();
    }

    public void resumeEditing() {
        // After the stream has ended, play() restarts it before the resume; otherwise playback
        // simply resumes.
        if (streamEnded) {
            streamEnded = false;
            editor.play();
        }
        resumePlayback();
    }

    public void resumeOnStart() {
        // Same steps as resumeEditing.
        if (streamEnded) {
            streamEnded = false;
            editor.play();
        }
        resumePlayback();
    }

    public void pauseOnStop() {
        pausePlayback();
    }

    private void pausePlayback() {
        if (editor.isPlaying()) {
            editor.pause();
        }
        // onPlayPause is called even when the editor was already paused, so the controller sees
        // every pause request.
        recorderController.onPlayPause();
        Logger.debug("EditAnimation","EditAnimationEffectPresenterV2" + "playingPause: " + "isPaused" + editor.isPaused() + "isPlaying" + editor.isPlaying());
    }

    private void resumePlayback() {
        if (!editor.isPlaying()) {
            editor.resume();
        }
        // onPlayResume is called even when the editor was already playing.
        recorderController.onPlayResume();
        Logger.debug("EditAnimation","EditAnimationEffectPresenterV2" + "playingResume: ");
    }

    public boolean hasEffects() {
        return !effectStack.isEmpty();
    }
}
