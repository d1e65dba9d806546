/*
 * Declares no methods; MusicProgressUtils keeps an implementation of it only behind a weak
 * reference.
 */
package com.talriza.chat.camera.recorder.common;

public interface MusicProgressListener {
}
