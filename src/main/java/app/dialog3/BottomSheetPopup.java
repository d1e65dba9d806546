/*
 * Shows a Material bottom sheet dialog that fills the window width and screen height and opens
 * fully expanded. Setting the content view looks up the sheet's BottomSheetBehavior from the
 * content's parent and stores it. show() then expands it, and a state callback dismisses the
 * dialog when the sheet is dragged hidden. Calls to dismiss(), including the one from that
 * callback, notify the optional DismissListener before the dialog closes. The constructor's
 * context must be an Activity, since onCreate casts it to measure the screen.
 */
package app.dialog3;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetPopup extends BottomSheetDialog {

    private Context context;
    /**
     * Null until a content view is set whose parent carries a behavior; show() and the collapse
     * listener skip it while null.
     */
    private BottomSheetBehavior behavior;

    private DismissListener dismissListener;

    public BottomSheetPopup(Context context, int theme, boolean translucent) {
        super(context, theme);
        this.context = context;

        // Keeps the keyboard hidden on open and resizes the window when it appears; translucent
        // also makes the status bar translucent.
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            if (translucent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Reads the default display's height in pixels through the activity's window manager.
     */
    private static int getScreenHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Returns 0 when the platform dimension is not found, since getIdentifier yields 0 for an
     * unknown name.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();

        // 获取 status_bar_height 资源的ID
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }

        return height;
    }

    private void setupBehavior(View contentView) {
        // The cast assumes the content's parent sits in a CoordinatorLayout, so this must run
        // after super.setContentView has attached the view.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((ViewGroup) contentView.getParent()).getLayoutParams();
        behavior = (BottomSheetBehavior) params.getBehavior();
        if (behavior == null) {
            return;
        }

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                // 5 is BottomSheetBehavior.STATE_HIDDEN: a sheet swiped away closes the dialog and
                // is then reset to collapsed so it is not left hidden.
                if (newState == 5) {
                    dismiss();
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View view, float slideOffset) {
            }
        });
    }

    @Override
    public void dismiss() {
        // Clearing the listener here means the collapse listener installed by setContentView does
        // not run for dismissals made through this method.
        setOnDismissListener(null);

        if (dismissListener != null) {
            // Runs before the dialog closes, on every call including repeats.
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException for a non-Activity context. A height of 0 falls back to
        // MATCH_PARENT; a 2340 px screen gives a 2340 px tall window.
        int screenHeight = getScreenHeight((Activity) context);
        getStatusBarHeight(getContext());
        int dialogHeight = screenHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : screenHeight;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        // Must follow super.setContentView so the view already has its sheet parent.
        setupBehavior(contentView);

        // Replaces any OnDismissListener the caller set earlier.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (behavior != null) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Expands only after an earlier setContentView whose parent carried a BottomSheetBehavior.
        if (behavior != null) {
            // Set after super.show so each showing starts fully expanded.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        super.setContentView(contentView, params);

        // Same behavior lookup and collapse listener as the single-argument overload.
        setupBehavior(contentView);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (behavior != null) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    /**
     * Only one listener is kept; a later call replaces it, and null disables it.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void onDismiss();
    }
}
