/*
 * Listens for version results, view clicks and dialog cancels. Its static accessors getActivity
 * and isDetached, used by VersionUpdateCallback$3, each throw a NullPointerException through throw
 * null.
 */
package com.talriza.chat.me.setting.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.peldelin.version.VersionApi;

public class VersionUpdateCallback implements VersionApi.VersionListener, View.OnClickListener, DialogInterface.OnCancelListener {
    static Activity getActivity(VersionUpdateCallback callback) {
        throw null;
    }

    static boolean isDetached(VersionUpdateCallback callback) {
        throw null;
    }
}
