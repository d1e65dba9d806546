/*
 * Keeps one Context in a static field, written by setContext and read by getContext, so every
 * caller shares it.
 */
package com.galviza.lannetro.effect;

import android.content.Context;

public class EffectApplication {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

}
