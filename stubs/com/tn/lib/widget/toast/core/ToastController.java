// Stand-in for the vendor toast module com.tn.lib.widget.toast (core not in the tree, not served): shows
// toasts on the main thread with an optional custom layout (its TextView, android:id/message or the first
// TextView found, gets the text) and gravity. Java callers may use ToastController.INSTANCE.
package com.tn.lib.widget.toast.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public final class ToastController {
    public static final ToastController INSTANCE = new ToastController();

    private static Application application;
    private static int layoutRes;
    private static boolean hasGravity;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;
    private static Toast current;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastController() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setLayout(int layout) {
        layoutRes = layout;
    }

    public static void setGravity(int g, int x, int y) {
        hasGravity = true;
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void setText(CharSequence text) {
        show(text);
    }

    public static void setTextRes(int textRes) {
        show(textRes);
    }

    public static void show(int textRes) {
        Context context = application;
        if (context == null || textRes == 0) {
            return;
        }
        show(context.getText(textRes));
    }

    public static void showResource(int textRes) {
        show(textRes);
    }

    public static void showToast(int textRes) {
        show(textRes);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void show(final CharSequence text) {
        final Context context = application;
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(context, text);
        } else {
            MAIN.post(() -> showNow(context, text));
        }
    }

    private static void showNow(Context context, CharSequence text) {
        if (current != null) {
            current.cancel();
        }
        Toast toast;
        View view = null;
        if (layoutRes != 0) {
            try {
                view = LayoutInflater.from(context).inflate(layoutRes, null);
            } catch (RuntimeException e) {
                view = null;
            }
        }
        TextView textView = view == null ? null : findText(view);
        if (textView != null) {
            textView.setText(text);
            toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(context, text, text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        if (hasGravity) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        current = toast;
        toast.show();
    }

    private static TextView findText(View view) {
        View byId = view.findViewById(android.R.id.message);
        if (byId instanceof TextView) {
            return (TextView) byId;
        }
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
