/*
 * Shows a bottom dialog with four trim options and a close button. It stores the chosen option in
 * the shared MoreMenuSetting and reports each click to the EffectDialog listener as a
 * RECORD_MENU_TRIM EffectInfo. setMenuSetting must be called before the view is created, because
 * onCreateView reads menuSetting.trim to mark the initial option. The dialog is built in
 * onCreateDialog, and a touch listener passed in earlier is held in pendingDialogListener until
 * then. When the dialog closes, onDismiss tells the ResetListener through onReset.
 */
package ui.trim;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriza.chat.net.R;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSettingC;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;

import app.dialog.CheckTouchDialog;
import app.dialog.TouchOutsideListener;
import app.editor2.EffectDialog;
import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;
import app.editor2.ResetListener;

import app.util2.ClickGuard;

public class TrimMenuFragment extends EffectDialog implements ItemClickListener, View.OnClickListener {

    private ImageView closeButton;

    /**
     * Option 0 is bound to the view with id effects_menu_close_view, so it is a plain View rather
     * than a TextView.
     */
    private View trimOption0;
    private TextView trimOption1;
    private TextView trimOption2;
    private TextView trimOption3;

    private MoreMenuSetting menuSetting;

    private boolean confirmed = true;
    private ResetListener resetListener;
    private ClickGuard clickGuard;
    private CheckTouchDialog bottomDialog;
    private TouchOutsideListener pendingDialogListener;

    public void onMenuSettingChanged( MoreMenuSettingC item){}



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.effects_menu_trim_list_layout, container, false);

        closeButton = root.findViewById(R.id.effects_menu_close);
        trimOption0 = root.findViewById(R.id.effects_menu_close_view);
        trimOption1 = (TextView) root.findViewById(R.id.trim_option1);
        trimOption2 = (TextView) root.findViewById(R.id.trim_option2);
        trimOption3 = (TextView) root.findViewById(R.id.trim_option3);

        closeButton.setOnClickListener(this);
        trimOption0.setOnClickListener(this);
        trimOption1.setOnClickListener(this);
        trimOption2.setOnClickListener(this);
        trimOption3.setOnClickListener(this);

        // The views are freshly inflated, so nothing needs clearing. A trim value outside 0 to 3
        // leaves every option unselected.
        updateTrimSelection(menuSetting.trim, false);

        return root;


    }

    @Override
    public void onResume() {
        super.onResume();
        // applyWindowStyle runs on every resume, not only the first.
        if (bottomDialog != null) {
            bottomDialog.applyWindowStyle();
            bottomDialog.setCanceledOnTouchOutside(true);
            bottomDialog.setCancelable(true);
        }
    }

    public void setMenuSetting(MoreMenuSetting settings) {
        this.menuSetting = settings;
    }


    public void selectTrimOption(View trimOption) {
        // Every branch, including close, falls through to the report below, so closing also sends
        // a RECORD_MENU_TRIM EffectInfo to the listener. A view that matches none of the buttons
        // still reports.
        if (trimOption == closeButton) {
            if (menuSetting.trim == 0) {
                confirmed = true;
            } else {
                confirmed = true;
            }
            dismissAllowingStateLoss();
        } else if (trimOption == trimOption0) {
            // The shared setting is changed before the views, so it already holds the new value
            // when the listener is called.
            menuSetting.trim = 0;
            updateTrimSelection(0, true);
        } else if (trimOption == trimOption1) {
            menuSetting.trim = 1;
            updateTrimSelection(1, true);
        } else if (trimOption == trimOption2) {
            menuSetting.trim = 2;
            updateTrimSelection(2, true);
        } else if (trimOption == trimOption3) {
            menuSetting.trim = 3;
            updateTrimSelection(3, true);
        }

        EffectInfo e = new EffectInfo();
        e.page = UIEditorPage.RECORD_MENU_TRIM;

        onItemClick(e, 0);

    }

    public void setDismissListener4(ResetListener resetListener) {
        this.confirmed = true;
        this.resetListener = resetListener;
    }

    public void setDialogListener(TouchOutsideListener mListener) {
        // Before onCreateDialog has run, the listener is kept and applied when the dialog is
        // created. After that it is applied directly.
        if (bottomDialog != null) {
            bottomDialog.setTouchListener(mListener);
        } else {
            pendingDialogListener = mListener;
        }
    }

    public void updateTrimSelection(int effect, boolean clear) {
        // With clear set, all four are deselected first, so only the new option stays selected.
        // For example, effect 2 leaves only trimOption2 selected, and effect 7 leaves none.
        if(clear){
            trimOption0.setSelected(false);
            trimOption1.setSelected(false);
            trimOption2.setSelected(false);
            trimOption3.setSelected(false);
        }
        if (effect == 0) {
            trimOption0.setSelected(true);
        } else if (effect == 1) {
            trimOption1.setSelected(true);
        } else if (effect == 2) {
            trimOption2.setSelected(true);
        } else if (effect == 3) {
            trimOption3.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The guard is built on first click from the lifecycle of getActivity(). While getActivity() returns null,
        // clicks are ignored.
        if (clickGuard == null) {
            if (getActivity() == null) {
                return;
            }
            clickGuard = new ClickGuard(getActivity().getLifecycle());
        }
        if (clickGuard.isRapidClickView(v)) {
            return;
        }
        selectTrimOption(v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resetListener != null) {
            if (confirmed) {
                resetListener.onReset(0);
            } else {
                resetListener.onReset(1);
            }
        }
    }

    @Override
    public boolean onItemClick(EffectInfo effectInfo, int flags) {
        // listener and pageValues are inherited from EffectDialog. Without a listener the page
        // value is not stored, yet true is still returned.
        if (listener != null) {
            pageValues.setValue(UIEditorPage.RECORD_MENU_TRIM,flags);
            listener.onEffectSelected(effectInfo);
        }

        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme supplies the fragment's dialog theme, and the created dialog is kept so
        // onResume and setDialogListener can reach it.
        bottomDialog = new CheckTouchDialog(requireContext(), getTheme());
        if (pendingDialogListener != null) {
            bottomDialog.setTouchListener(pendingDialogListener);
        }
        // Outside touches do not cancel at creation. onResume turns this on later.
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.setCancelable(true);
        return bottomDialog;
    }

    public static TrimMenuFragment newInstance() {

        // Returns a fragment with no arguments, so the caller must still call setMenuSetting
        // before its view is created.
        return new TrimMenuFragment();
    }
}
