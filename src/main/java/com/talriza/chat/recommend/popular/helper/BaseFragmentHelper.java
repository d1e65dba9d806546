/*
 * Base for helpers that act on behalf of a fragment. Each accessor reaches the context, activity,
 * lifecycle or fragment manager through the protected fragment field. The string and toast helpers
 * build on getContext, so with no fragment or context they return an empty string or do nothing.
 * Subclasses must set fragment and type themselves, because nothing here assigns them.
 */
package com.talriza.chat.recommend.popular.helper;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.util2.ToastUtils2;

import login.LoginLauncher;

// Helper 基类
abstract class BaseFragmentHelper {
    /**
     * May be null; every accessor below except getResources then returns null, an empty string or
     * does nothing.
     */
    protected Fragment fragment;
    protected int type;

    protected String getResString(int res) {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        return context.getString(res);
    }

    protected void showToast(int msg) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Resolves the resource id here, then delegates to the String overload, which checks the
        // context again.
        showToast(context.getString(msg));
    }

    protected void showToast(String msg) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ToastUtils2.getInstance().show(context, msg);
    }

    protected Lifecycle getLifecycle() {
        if (fragment == null) {
            return null;
        }
        return fragment.getLifecycle();
    }

    protected FragmentActivity getActivity() {
        if (fragment == null) {
            return null;
        }
        return fragment.getActivity();
    }

    protected Context getContext() {
        if (fragment == null) {
            return null;
        }
        return fragment.getContext();
    }

    protected FragmentManager getFragmentManager() {
        if (fragment == null) {
            return null;
        }
        return fragment.getFragmentManager();
    }

    /**
     * Has no null guard, so it needs a fragment with a context; without one the call throws a
     * NullPointerException.
     */
    protected Resources getResources() {
        return getContext().getResources();
    }

    protected boolean isFragmentAdded() {
        return (fragment != null) && fragment.isAdded();
    }

    protected void showDialog(String msg) {
        // Passes on whatever getActivity returns, which is null when no fragment is set.
        LoginLauncher.startLikeLoginIfOnline(getActivity(), msg);
    }
}
