/*
 * Null-safe helpers that find top-bar views by fixed ids inside an activity or a view: container,
 * action, visibility target and label. They set a background, click listener, visibility, text or
 * status-bar padding on those views. Each does nothing when the root is null or the id is not
 * found in it, so they can be called on screens without a top bar.
 */
package com.talriza.chat.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriza.chat.net.R;

import app.util2.AndroidUtils;

public class ViewUtils {

    public static void setContainerBackground(View view, int bgResId) {
        if (view == null) {
            return;
        }
        ViewGroup container = view.findViewById(R.id.topbar_container);
        if (container != null) {
            container.setBackgroundResource(bgResId);
        }
    }

    /**
     * Adds status-bar padding to the top-bar container found in the activity.
     */
    public static void clearContainer(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup container = activity.findViewById(R.id.topbar_container);
        if (container != null) {
            AndroidUtils.addStatusBarPadding(container);
        }
    }

    /**
     * Same as clearContainer but searches only inside the given view.
     */
    public static void clearContainerView(View view) {
        if (view == null) {
            return;
        }
        ViewGroup container = view.findViewById(R.id.topbar_container);
        if (container != null) {
            AndroidUtils.addStatusBarPadding(container);
        }
    }

    public static void setActivityActionClick(Activity activity, View.OnClickListener listener) {
        if (activity == null) {
            return;
        }
        View action = activity.findViewById(R.id.topbar_action_id);
        if (action != null) {
            action.setOnClickListener(listener);
        }
    }

    /**
     * Searches only inside the given view, not the whole window.
     */
    public static void setViewActionClick(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        View action = view.findViewById(R.id.topbar_action_id);
        if (action != null) {
            action.setOnClickListener(listener);
        }
    }

    public static void setActivityActionVisibility(Activity activity, int visibility) {
        if (activity == null) {
            return;
        }
        View actionVisibility = activity.findViewById(R.id.topbar_visibility_id);
        if (actionVisibility != null) {
            actionVisibility.setVisibility(visibility);
        }
    }

    /**
     * Visibility and listener are both applied only when the view is found.
     */
    public static void setActivityActionVisibilityAndClick(Activity activity, int visibility, View.OnClickListener listener) {
        if (activity == null) {
            return;
        }
        View actionVisibility = activity.findViewById(R.id.topbar_visibility_id);
        if (actionVisibility != null) {
            actionVisibility.setVisibility(visibility);
            actionVisibility.setOnClickListener(listener);
        }
    }

    public static void setViewActionVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        View actionVisibility = view.findViewById(R.id.topbar_visibility_id);
        if (actionVisibility != null) {
            actionVisibility.setVisibility(visibility);
        }
    }

    /**
     * Null text is shown as an empty string.
     */
    public static void setActivityLabelText(Activity activity, String text) {
        if (activity == null) {
            return;
        }
        TextView label = activity.findViewById(R.id.topbar_label_id);
        if (label != null) {
            label.setText(text == null ? "" : text);
        }
    }

    /**
     * resId must be a string resource id, which setText(int) resolves.
     */
    public static void setViewLabelRes(View view, int resId) {
        if (view == null) {
            return;
        }
        TextView label = view.findViewById(R.id.topbar_label_id);
        if (label != null) {
            label.setText(resId);
        }
    }

    public static void setViewLabelText(View view, String text) {
        if (view == null) {
            return;
        }
        TextView label = view.findViewById(R.id.topbar_label_id);
        if (label != null) {
            label.setText(text == null ? "" : text);
        }
    }
}
