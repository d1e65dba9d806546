// Stand-in for the vendor core module (com.transsion.core, not in the tree, not served): px to dp with the system density.
package com.transsion.core.utils;

import android.content.res.Resources;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int pxToDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
