/*
 * Exposes a process-wide static Context through getContext.
 */
package app.mv.common;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }
}
