// Stand-in for the Aliyun short-video SDK's common utils (proprietary, not served): locale check.
package com.aliyun.common.utils;

import android.content.Context;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    /** Whether the context's current language is English. */
    public static boolean isEnglish(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale != null && "en".equals(locale.getLanguage());
    }
}
