/*
 * Static helpers over Glide.get and Glide.with. Each getRequestManager overload casts what
 * Glide.with returns to GlideRequestManager, and the with, withFragment and withView methods only
 * forward to those overloads. If Glide ever hands out another manager type, the cast throws
 * ClassCastException at the call.
 */
package com.talriza.chat.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Entry points for image loading: the request managers that Glide hands out for a context, view,
 * fragment or activity, as GlideRequestManager (the app's Glide module makes Glide create that
 * type).
 */
public final class GlideHelper {

    /**
     * Static helpers only; no instances.
     */
    private GlideHelper() {
    }

    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * Glide ties the returned manager to what it finds for the argument, so loads follow that
     * host's lifecycle.
     */
    public static GlideRequestManager getRequestManager(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    /**
     * Java picks this overload or the FragmentActivity one by the argument's static type at
     * compile time.
     */
    public static GlideRequestManager getRequestManager(Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager getRequestManager(FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager getRequestManager(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    public static GlideRequestManager getRequestManager(View view) {
        return (GlideRequestManager) Glide.with(view);
    }

    public static GlideRequestManager with(Context context) {
        return getRequestManager(context);
    }

    public static GlideRequestManager with(View view) {
        return getRequestManager(view);
    }

    public static GlideRequestManager with(Fragment fragment) {
        return getRequestManager(fragment);
    }

    /**
     * Same as with(Fragment), under a name that states the argument kind.
     */
    public static GlideRequestManager withFragment(Fragment fragment) {
        return getRequestManager(fragment);
    }

    public static GlideRequestManager withView(View view) {
        return getRequestManager(view);
    }
}
