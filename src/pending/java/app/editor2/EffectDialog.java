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

/**
 * Dialog base for effect pages, anchored to the bottom of the window and stretched to the
 * display's width. listener and pageValues are public fields that can also be set through the
 * setters.
 */
public class EffectDialog extends BaseDialogFragment {
    private ResetListener dismissListener;
    public EffectChangeListener listener;
    public EditorPageValues pageValues;
    private BaseRecordFragment callback;

    @Override
    public void a3(Bundle savedInstanceState) {
        super.a3(savedInstanceState);
    }

    @Override
    public void E2(Bundle savedInstanceState) {
        super.E2(savedInstanceState);
        // 2 = no-frame dialog style
        A4(2, R.style.BaseCustomDialog);
    }

    @Override
    public void L2() {
        super.L2();
        o4();
    }

    //获取屏幕宽度
    @Override
    public void Z2() {
        // With no dialog window only the base call runs. Otherwise gravity is set to bottom before
        // the base call, and the width is set to the display's pixel width after it.
        if (q4() != null && q4().getWindow() != null) {
            q4().getWindow().setGravity(Gravity.BOTTOM);
            super.Z2();
            DisplayMetrics dm = new DisplayMetrics();
            o1().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = q4().getWindow().getAttributes();
            params.width = dm.widthPixels;
            q4().getWindow().setAttributes(params);
        } else {
            super.Z2();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) callback.onDialogDismissed();
        if (dismissListener != null) dismissListener.onReset(0);
    }

    @Override
    public void x2(Bundle savedInstanceState) {
        super.x2(savedInstanceState);
        q4().getWindow().getAttributes().windowAnimations = R.style.bottom_dialog_animation;
    }

    @Override
    public View I2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.I2(inflater, container, savedInstanceState);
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
     * Closing also reports 0 to the reset listener, the same value onDismiss sends.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            n4();
            if (dismissListener != null) {
                dismissListener.onReset(0);
            }
        }
    };
}
