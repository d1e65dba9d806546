package com.talriza.chat.camera.recorder.activity.event;

/**
 * Posted on the EventBus by the publish screen when the user picked a new cover; the editor puts
 * the path into its upload info.
 */
public class EditCoverEvent {
    public String mCoverPath;

    public EditCoverEvent(String coverPath) {
        this.mCoverPath = coverPath;
    }
}
