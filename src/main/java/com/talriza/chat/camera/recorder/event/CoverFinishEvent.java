package com.talriza.chat.camera.recorder.event;

/**
 * Posted on the EventBus when a cover image was picked from the album without a result request;
 * the cover editor returns the path to its caller.
 */
public class CoverFinishEvent {
    public String mFilePath;
}
