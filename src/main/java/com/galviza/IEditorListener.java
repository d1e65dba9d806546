package com.galviza;

/**
 * Playback events of the editor: prepared, started, state, seek done, ended, errors, and the
 * start and end of a transition between clips. Every event is optional to handle.
 */
public interface IEditorListener {
    default void onPlayPrepared() {
    }

    default void onPlayStart(int index) {
    }

    default void onPlayState(boolean isPlaying) {
    }

    default void onSeekCompleted() {
    }

    default void onPlayEnd(int index) {
    }

    default void onPlayError(int errorCode) {
    }

    default void onTransitionStart(Clip clipTo, int index) {
    }

    default void onTransitionEnd(Clip clipFrom, int index) {
    }
}
