// Stand-in for the Tornetra ad-mediation SDK's AdChoices view (vendor, not in the tree, not served): the corner frame
// where the SDK puts the ad's "AdChoices" badge. The app's ad layout (app.ui2.TornetraAdContentBinding) only holds it.
package com.tornetra.mediation.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TAdChoicesView extends FrameLayout {

    public TAdChoicesView(Context context) {
        super(context);
    }

    public TAdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TAdChoicesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
