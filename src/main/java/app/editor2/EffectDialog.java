/*
 * Base dialog fragment for the editor's effect pages, which shows itself at the bottom of the
 * screen at full width. Setters hand it an effect listener, page values, a reset listener and the
 * host record fragment. Of these, it uses only the host and the reset listener itself: on every
 * dismiss it calls the host's onDialogDismissed first and then the reset listener's onReset(0).
 * onResume places and sizes the window, onActivityCreated sets the window animation style, and
 * closeClickListener gives a close button a handler that dismisses and resets.
 */
package app.editor2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.talriza.chat.net.R;

import app.base.page.BaseDialogFragment;

public class EffectDialog extends BaseDialogFragment {
    /**
     * Optional. It receives onReset(0) both from onDismiss and from a close click.
     */
    private ResetListener dismissListener;
    public EffectChangeListener listener;
    public EditorPageValues pageValues;
    /**
     * Optional host page, told about each dismiss through onDialogDismissed.
     */
    private BaseRecordFragment callback;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 2 = no-frame dialog style
        setStyle(2, R.style.BaseCustomDialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dismiss allows state loss, so tearing down the view after the host has saved its
        // state does not throw.
        dismissAllowingStateLoss();
    }

    //获取屏幕宽度
    @Override
    public void onResume() {
        // Without a dialog window, the placement is skipped, but super.onResume() still runs in
        // both branches.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            super.onResume();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // The window takes the display's full pixel width, for example 1080 on a screen 1080
            // pixels wide, so the bottom sheet reaches both edges.
            params.width = dm.widthPixels;
            getDialog().getWindow().setAttributes(params);
        } else {
            super.onResume();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Each step is skipped when its target is null.
        if (callback != null) callback.onDialogDismissed();
        if (dismissListener != null) dismissListener.onReset(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the window's enter and exit animations from the bottom_dialog_animation style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.bottom_dialog_animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setCallback(BaseRecordFragment callback) {
        this.callback = callback;
    }

    public void setDismissListener(ResetListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setListener(EffectChangeListener listener) {
        this.listener = listener;
    }

    public void setPageValues(EditorPageValues pageValues) {
        this.pageValues = pageValues;
    }

    /**
     * Close-button handler. It dismisses the dialog and then asks the reset listener, if one is
     * set, to reset with 0.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (dismissListener != null) {
                dismissListener.onReset(0);
            }
        }
    };
}
