/*
 * Tells whether a push type string is one of a fixed list of web-related types.
 */
package com.melvirex.sdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class WebPushTypes {
    /**
     * Filled once in the static initializer and never changed afterwards.
     */
    private static final List<String> webTypes = new ArrayList<>();

    static {
        webTypes.add("web");
        webTypes.add("web_activity");
        webTypes.add("web_music");
        webTypes.add("web_mv");
        webTypes.add("web_html");
        webTypes.add("web_operate_activity");
        webTypes.add("web_browser");
        webTypes.add("web_shoot");
        webTypes.add("web_duet");
        webTypes.add("web_app_download");
        webTypes.add("web_other_app");
        webTypes.add("web_pop");
        webTypes.add("web_page");
        webTypes.add("web_text");
    }

    /**
     * Null or empty gives false. Matching is exact and case-sensitive, so "web_mv" gives true and
     * "Web_MV" gives false.
     */
    public static boolean isWebType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        return webTypes.contains(type);
    }
}
