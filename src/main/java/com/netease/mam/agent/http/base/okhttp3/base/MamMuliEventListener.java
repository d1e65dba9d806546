/*
 * Returns OkHttp's no-op EventListener.NONE, whatever listener is passed in.
 */
package com.netease.mam.agent.http.base.okhttp3.base;

import okhttp3.EventListener;

public class MamMuliEventListener extends EventListener {

    public static EventListener createMamEventListener(EventListener listener){
        return EventListener.NONE;
    }
}
