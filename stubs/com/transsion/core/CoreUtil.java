// Stand-in for the vendor core module (com.transsion.core, not in the tree, not served): keeps the
// application context for the vendor modules (init once, read anywhere).
package com.transsion.core;

import android.content.Context;

public final class CoreUtil {
    private static volatile Context context;

    private CoreUtil() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }
}
