/*
 * Turns start and stop events for animation effects into editor animation filters kept on a stack,
 * and can undo the newest one. A start resumes playback and pushes a filter that begins at the
 * current stream position with an open-ended duration. The matching stop pauses, removes the top
 * filter, trims its duration to the current position and adds it back. Each change is passed to
 * c.a().c as an EffectChangeEvent, type 0 for added and 1 for removed. When a listener is set,
 * start and stop events go to it instead of being applied here.
 */
package com.talriza.chat.camera.recorder.edit;

import android.support.annotation.Keep;

import b.a.a.c;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.talriza.chat.camera.effect.model.EffectData;
import com.talriza.chat.camera.recorder.controller.RecorderController;
import com.talriza.chat.utils.Logger;

import java.util.Stack;

public class EditAnimationEffectPresenter {

    /**
     * Stream position captured at the last effect start, divided by 1000 when used as a filter
     * start time.
     */
    long startPosition;
    private AliyunIEditor editor;
    private RecorderController recorderController;
    private Stack<EffectFilter> effectStack;
    private AnimationEffectListener listener;

    /**
     * Pops the newest filter and removes it from the editor; an empty stack does nothing. A new
     * filter with the same path, start and duration is published with type 1.
     */
    public void undoLastAnimationEffect() {
        if (!effectStack.isEmpty()) {
            EffectFilter filter = effectStack.pop();
            editor.removeAnimationFilter(filter);
            Logger.debug("EditAnimationEffectPresenter", "undoLastAnimationEffect: " + filter.toString());
            EffectFilter copy = new EffectFilter.Builder().path(filter.getPath()).startTime(filter.getStartTime()).duration(filter.getDuration()).build();
            c.a().c(new EffectChangeEvent(copy, 1));
        }
    }

    @Keep
    public void onAnimationEffectEventMainThread(AnimationEffectEvents.AnimationEvent event) {
        // Type 0 means start and type 1 means stop; any other type is ignored.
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
        if (editor != null) {
            pausePlayback();
            // Progress is a fraction of the stream, so 0.25 on a 8,000,000 stream seeks to
            // 2,000,000; playback is paused before the seek.
            editor.seek((long) (event.progress * editor.getStreamDuration()));
        }
    }

    public interface AnimationEffectListener {
        void onAnimationEffectStart(AnimationEffectEvents.AnimationEvent event);
        void onAnimationEffectStop(AnimationEffectEvents.AnimationEvent event);
    }

    protected void startAnimationEffect(EffectData effect) {
        resumePlayback();
        startPosition = editor.getCurrentStreamPosition();
        // A duration of Integer.MAX_VALUE leaves the filter open until stopAnimationEffect trims
        // it. The start time is position / 1000, so 2,500,000 becomes 2500.
        EffectFilter filter = new EffectFilter.Builder().path(effect.getPath()).startTime(startPosition / 1000).duration(Integer.MAX_VALUE).build();
        editor.addAnimationFilter(filter);
        effectStack.push(filter);
        Logger.debug("EditAnimationEffectPresenter", "startAnimationEffect: " + filter.toString());
        // The event carries a separate copy, so the later setDuration on the stacked filter in
        // stopAnimationEffect does not change what was published.
        EffectFilter copy = new EffectFilter.Builder().path(effect.getPath()).startTime(startPosition / 1000).duration(Integer.MAX_VALUE).build();
        c.a().c(new EffectChangeEvent(copy, 0));
    }

    protected void stopAnimationEffect(EffectData effect) {
        pausePlayback();
        if(!effectStack.empty()) {
            // Peeks rather than pops, so the filter stays on the stack and undo can still remove
            // it.
            EffectFilter filter = effectStack.get(effectStack.size() - 1);
            editor.removeAnimationFilter(filter);
            Logger.debug("EditAnimationEffectPresenter", "stopAnimationEffect: REMOVE_EFFECT" + filter.toString());
            EffectFilter copy  = new EffectFilter.Builder().path(filter.getPath()).startTime(filter.getStartTime()).duration(filter.getDuration()).build();
            c.a().c(new EffectChangeEvent(copy, 1));
            long position = editor.getCurrentStreamPosition();
            // The new duration is the distance from the start: start 2500 at position 4,000,000
            // gives |4000 - 2500| = 1500. Math.abs keeps it non-negative if the position lies
            // before the start.
            filter.setDuration(Math.abs(position / 1000 - filter.getStartTime()));
            editor.addAnimationFilter(filter);
            Logger.debug("EditAnimationEffectPresenter", "stopAnimationEffect: ADD_EFFECT" + filter.toString());
            EffectFilter original  = new EffectFilter.Builder().path(filter.getPath()).startTime(filter.getStartTime()).duration(filter.getDuration()).build();
            // Listeners see a type 1 for the open-ended span, then a type 0 for the trimmed span
            // together with the raw position.
            c.a().c(new EffectChangeEvent(original, 0, position));
        }
    }

    /**
     * The controller is notified only when the editor was actually playing.
     */
    private void pausePlayback() {
        if (editor.isPlaying()) {
            editor.pause();
            recorderController.onPlayPause();
        }
        Logger.debug("EditAnimation","EditAnimationEffectPresenter" + "playingPause: ");
    }

    private void resumePlayback() {
        if (!editor.isPlaying()) {
            editor.resume();
            recorderController.onPlayResume();
        }
        Logger.debug("EditAnimation","EditAnimationEffectPresenter" + "playingResume: ");
    }
}
