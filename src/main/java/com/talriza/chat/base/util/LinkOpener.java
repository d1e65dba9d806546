package com.talriza.chat.base.util;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.talriza.chat.room.ad.AdConfigHelper;

/**
 * Opens a link handed to a page: an in-app link, a web page (WebViewActivity), a "lannetro:" deep
 * link or, last, any app that views it. The rules are AdConfigHelper.openAdLink's; the context may
 * be the application context, so every start is a new task.
 */
public class LinkOpener {

    private static final LinkOpener INSTANCE = new LinkOpener();

    public static LinkOpener getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing opens once the asking page's lifecycle is destroyed. Returns whether the link was
     * opened.
     */
    public boolean open(Lifecycle lifecycle, Context context, String url) {
        if (lifecycle != null && lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return false;
        }
        return AdConfigHelper.getInstance().openAdLink(null, context, url, null);
    }
}
