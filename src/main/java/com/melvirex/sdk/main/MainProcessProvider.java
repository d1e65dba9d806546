/*
 * A content provider used as a call channel. Callers query a URI whose path names an action and
 * pass the argument as the selection string. query dispatches on the code that uriMatcher returns.
 * It always returns an empty cursor, and any result travels in that cursor's extras Bundle.
 * onCreate registers the paths and the push receiver. Push and token actions are rebroadcast
 * within the package to FcmPushBroadcastReceiver. Insert, update, delete and getType do nothing.
 */
package com.melvirex.sdk.main;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.talriza.chat.BackgroundKillMonitor;
import com.talriza.chat.RequestManager;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.SyncManager;

import app.data.model.LoadFlag;

import logging.Logger2;

import de.greenrobot.event.EventBus;

public class MainProcessProvider extends ContentProvider {

    /**
     * Filled lazily by getAuthority and shared by all callers in the process.
     */
    public static String authority;
    /**
     * Paths are added only in onCreate, so any match attempted before that returns NO_MATCH and
     * query falls to its default case.
     */
    public static final UriMatcher uriMatcher;

    static {
        // NO_MATCH is the code given to the root URI.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * For package "a.b" this gives "a.b.MainProcessProvider". The value from the first call is
     * cached, so later contexts are ignored.
     */
    public static String getAuthority(Context cxt) {
        if (authority == null) {
            authority = cxt.getPackageName() + ".MainProcessProvider";
        }
        return authority;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // These codes must agree with the cases in query and with the paths callers build.
        // CallMainHelper uses onNewToken, onPushReceived and onTuiPushReceived.
        uriMatcher.addURI(getAuthority(getContext()), "onTuiPushReceived",
                6);
        uriMatcher.addURI(getAuthority(getContext()), "onNewToken",
                7);
        uriMatcher.addURI(getAuthority(getContext()), "onPushReceived",
                8);
        uriMatcher.addURI(getAuthority(getContext()), "getDeviceId",
                9);
        uriMatcher.addURI(getAuthority(getContext()), "doSync",
                10);
        uriMatcher.addURI(getAuthority(getContext()), "onUnreadCount",
                11);

        // Android runs a provider's onCreate before Application.onCreate, so the receiver is
        // registered early in process startup.
        FcmPushBroadcastReceiver.registerPushReceiver(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Runs for every query, including unmatched URIs, before any dispatch.
        BackgroundKillMonitor.getInstance().onAppBackground();

        Bundle res = new Bundle();
        // Code 6 is registered in onCreate but has no case here, so it takes the default branch
        // like any unmatched URI.
        switch (uriMatcher.match(uri)) {
            case 8: {
                Logger2.debug("MainProcessProvider", "ACTION_PUSH_RECEIVED");
                Intent push = new Intent("com.galviza.lannetro.ACTION_PUSH_RECEIVED");
                // Limiting delivery to this package keeps the broadcast to this app's own
                // receivers.
                push.setPackage(getContext().getPackageName());
                // The selection is the raw JSON payload that FcmPushBroadcastReceiver parses.
                push.putExtra("EXTRA_PUSH_DATA", selection);
                getContext().sendBroadcast(push);
                break;
            }

            case 7: {
                Logger2.debug("MainProcessProvider", "ACTION_MESSAGE_SERVICE_ON_NEW_TOKEN");
                Intent push__ = new Intent("com.galviza.lannetro.ACTION_MESSAGE_SERVICE_ON_NEW_TOKEN");
                push__.setPackage(getContext().getPackageName());
                push__.putExtra("EXTRA_TOKEN", selection);
                getContext().sendBroadcast(push__);
                break;
            }

            case 9: {
                // The device id reaches the caller through the cursor's extras, readable with
                // getExtras().getString("KEY_DEVICE_ID").
                res.putString("KEY_DEVICE_ID", VshowApplication.osInfo.getDeviceid());
                break;
            }
            case 10: {
                RequestManager.Companion.getInstance().trace("MainProcessProvider", "MainProcessProvider doSync");
                Logger2.debug("MainProcessProvider", "doSync");

                // The SyncManager sync runs before the RequestManager doSync, both on the calling
                // binder thread.
                SyncManager.getInstance().syncFromServer(false, false);
                RequestManager.Companion.getInstance().doSync();
                break;
            }
            case 11: {
                //未读数更新
                EventBus.getDefault().post(new LoadFlag());
                break;
            }
            default:
                break;
        }
        // The return value is never null. It has zero columns and zero rows, and its extras are
        // empty except for the device-id case.
        return new BundleMatrixCursor(res);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * MatrixCursor's default getExtras returns an empty Bundle. This subclass stores its own
     * Bundle instead, so a result can travel with a cursor that has no rows.
     */
    public static class BundleMatrixCursor extends MatrixCursor {

        public Bundle extras;

        public BundleMatrixCursor(Bundle extras) {

            super(new String[0], 0);
            this.extras = extras;
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }

        @Override
        public Bundle respond(Bundle extras) {
            // The incoming Bundle replaces the stored extras and is returned unchanged, so later
            // getExtras calls see it.
            this.extras = extras;
            return extras;
        }

    }
}
