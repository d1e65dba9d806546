/*
 * Carries one mutable flag saying whether a background should be shown; @Keep stops code shrinking
 * from removing or renaming the class.
 */
package com.talriza.chat.recommend.popular.event;

import androidx.annotation.Keep;

@Keep
public class BackgroundEvent {
    private boolean isShowBackground;

    public BackgroundEvent(boolean isShowBackground) {
        this.isShowBackground = isShowBackground;
    }

    public boolean isShowBackground() {
        return isShowBackground;
    }

    public void setShowBackground(boolean showBackground) {
        isShowBackground = showBackground;
    }
}
