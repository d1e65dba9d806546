// Stand-in for the Tornetra ad-mediation SDK's media view (vendor, not in the tree, not served): the frame an ad's
// image or video creative is shown in; the SDK's ad view fills it. Only the members the app's ad holders use.
package com.tornetra.mediation.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TMediaView extends FrameLayout {
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public TMediaView(Context context) {
        super(context);
    }

    public TMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** How the creative is scaled into this frame. */
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                ((ImageView) getChildAt(i)).setScaleType(scaleType);
            }
        }
    }
}
