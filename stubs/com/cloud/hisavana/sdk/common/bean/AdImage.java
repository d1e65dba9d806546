// Stand-in for the Hisavana ad SDK (vendor, not served): a downloaded ad image.
package com.cloud.hisavana.sdk.common.bean;

import android.graphics.drawable.Drawable;

public class AdImage {
    private final Drawable drawable;
    private final String filePath;

    public AdImage(Drawable drawable, String filePath) {
        this.drawable = drawable;
        this.filePath = filePath;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getFilePath() {
        return filePath;
    }
}
