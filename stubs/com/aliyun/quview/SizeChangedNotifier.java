// Stand-in for the Aliyun short-video SDK's quview widgets (proprietary, not served): the listener for a view's new layout bounds.
package com.aliyun.quview;

import android.view.View;

public final class SizeChangedNotifier {
    private SizeChangedNotifier() {
    }

    public interface Listener {
        void onSizeChanged(View view, int left, int top, int right, int bottom);
    }
}
