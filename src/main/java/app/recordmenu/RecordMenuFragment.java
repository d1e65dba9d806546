/*
 * Shows the recording screen's more-menu as a dialog of tappable items (flash, trim, grid, shadow,
 * exit, and outside the compact layout also ratio and timer) and forwards each choice as an
 * EffectInfo tagged with a per-item position. The caller sets the setting, state and layout flags
 * through the setters before the view is built, because onCreateView reads them once to pick a
 * layout and draw the first icons. A click passes ClickGuard, then onActionClick changes the
 * shared MoreMenuSetting or MoreMenuSettingC values, reports through onItemClick and redraws the
 * icon. Items that open something else also dismiss the dialog, and onDismiss tells the
 * ResetListener whether that happened.
 */
package app.recordmenu;

import com.talriza.chat.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import app.util2.ToastUtils2;

import effect.license.LicenseLiveStore;

/**
 * 录制页的更多菜单弹窗
 */
public class RecordMenuFragment extends EffectDialog implements ItemClickListener, View.OnClickListener {

    private TextView flashView;
    private TextView trimView;
    private TextView gridView;
    private TextView shadowView;
    private TextView exitView;
    private TextView ratioView;
    private TextView timerView;
    /**
     * Told on dismiss whether the menu closed through one of the dismissing items; set by
     * setDismissListener2.
     */
    private ResetListener resetListener;
    /**
     * Shared with the caller and changed in place: shadow is toggled here, and trim and ratio are
     * read from it when the view is built.
     */
    private MoreMenuSetting menuSetting;
    /**
     * Source of flash (1, 0 or -1), grid and mode; flash and grid clicks write the new values back
     * into this same object.
     */
    private MoreMenuSettingC menuState;
    /**
     * True only after a trim, exit, ratio or timer click, the items that also dismiss; flash,
     * shadow and grid clicks set it back to false.
     */
    private boolean actionTaken = false;
    /**
     * Built on the first click, because it needs the activity's lifecycle.
     */
    private ClickGuard clickGuard;
    /**
     * Kept so that a listener given after the dialog exists can be attached straight away; cleared
     * in both onDestroy and onDestroyView.
     */
    private CheckTouchDialog sheetDialog;
    /**
     * Holds a listener given before onCreateDialog until the dialog is built.
     */
    private TouchOutsideListener sheetListener;


    /**
     * The compact layout has no ratio or timer item, so ratioView and timerView stay null there
     * and every use of them is guarded by this flag or a null check.
     */
    private boolean compactLayout = false;
    /**
     * Set by updateModeView, true only for mode 1 outside the compact layout.
     */
    private boolean recordMode = false;
    /**
     * While false, the ratio item is drawn selected and a tap on it only shows a toast.
     */
    private boolean ratioActive = false;

    public static RecordMenuFragment newInstance() {
        return new RecordMenuFragment();
    }

    public void setMenuSetting(MoreMenuSetting menuSetting) {
        this.menuSetting = menuSetting;
    }

    public void setMenuState(MoreMenuSettingC menuState) {
        this.menuState = menuState;
    }

    public void setRecordMode(boolean val) {
        this.recordMode = val;
    }

    public void setRatioActive(boolean ratioActive) {
        this.ratioActive = ratioActive;
    }

    public void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    /**
     * Refreshes only the flash icon, and only while the fragment is added; grid, trim and mode are
     * not redrawn here.
     */
    public void applyMenuState(MoreMenuSettingC menuState) {
        this.menuState = menuState;
        updateFlashView(menuState.flash);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Three layouts: the compact one first, otherwise one of two chosen by whether
        // LicenseLiveStore reports a license.
        if(compactLayout) {
            view = LayoutInflater.from(getContext()).inflate(2131558681, container, false);
        }
        else if(LicenseLiveStore.Companion.getInstance().isLicensed()) {
            view = LayoutInflater.from(getContext()).inflate(2131558682, container, false);
        } else {
            view = LayoutInflater.from(getContext()).inflate(2131558683, container, false);
        }
        flashView = view.findViewById(R.id.item_flash);
        trimView = view.findViewById(R.id.item_trim);
        gridView = view.findViewById(R.id.item_grid);
        shadowView = view.findViewById(R.id.item_beauty);
        exitView = view.findViewById(R.id.item_exit);
        // Timer and ratio items exist only in the non-compact layouts.
        if(!compactLayout) {
            timerView = view.findViewById(R.id.item_timer);
        }

        if(!compactLayout) {
            ratioView = view.findViewById(R.id.item_ratio);
            ratioView.setOnClickListener(this);
        }
        flashView.setOnClickListener(this);
        trimView.setOnClickListener(this);
        gridView.setOnClickListener(this);
        shadowView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        if(!compactLayout) {
            timerView.setOnClickListener(this);
        }

        // First icons come from whatever setting and state were set before the view was built;
        // flash needs both objects, trim and ratio need menuSetting, grid and mode need menuState,
        // and anything missing keeps the layout's default look.
        if (menuSetting != null) {
            if (menuState != null) {
                updateFlashView(menuState.flash);
            }
            updateTrimView(menuSetting.trim);
            if(!compactLayout) {
                updateRatioView(menuSetting.ratio);
            }
        }
        if (menuState != null) {
            updateGridView(menuState.grid);
            updateModeView(menuState.mode);
        }
        return view;
    }

    /**
     * Both branches leave the item enabled with the same colour; only the selected state differs,
     * set when ratioActive is false.
     */
    public void updateRatioView(int ratio) {
        if (ratioView != null) {
            if (ratioActive) {
                ratioView.setSelected(false);
                ratioView.setEnabled(true);
                ratioView.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.black_60_p));
            } else {
                ratioView.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.black_60_p));
                ratioView.setSelected(true);
                ratioView.setEnabled(true);
            }
        }
    }

    public void updateModeView(int mode) {
        // The flag is written before the null checks, so it updates even when the view does not
        // exist yet.
        setRecordMode(mode == 1 && !compactLayout);
        if (exitView == null) {
            return;
        }
        if(shadowView == null) {
            return;
        }
        // Mode 1 outside the compact layout greys out and disables exit, shadow and timer and
        // swaps in a separate shadow icon; any other mode re-enables them and restores the shadow
        // icon from menuSetting.shadow.
        if (mode == 1 && !compactLayout) {
            exitView.setEnabled(false);
            exitView.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.black_30_p));
            shadowView.setEnabled(false);
            shadowView.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.black_30_p));
            shadowView.setCompoundDrawables(null, getIconDrawable(2131689687), null, null);

            timerView.setEnabled(false);
            timerView.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.black_30_p));
        } else {
            exitView.setEnabled(true);
            exitView.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.black_60_p));
            shadowView.setEnabled(true);
            shadowView.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.black_60_p));
            updateShadowView(menuSetting.shadow);
            if(!compactLayout) {
                timerView.setEnabled(true);
                timerView.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.black_60_p));
            }
        }
    }

    /**
     * Maps flash 1, 0 and -1 to an icon and a matching pressed-state touch handler; any other
     * value leaves the icon and handler as they were. Returns early when the fragment is not
     * added, since loading an icon needs the context.
     */
    public void updateFlashView(int flash) {
        if (!isAdded()) {
            return;
        }
        if(flashView == null) {
            return;
        }
        switch (flash) {
            case 1:
                flashView.setCompoundDrawables(null, getIconDrawable(2131689671), null, null);
                flashView.setOnTouchListener(this::onFlashOnTouch);
                break;
            case 0:
                flashView.setCompoundDrawables(null, getIconDrawable(2131689673), null, null);
                flashView.setOnTouchListener(this::onFlashOffTouch);
                break;
            case -1:
                flashView.setCompoundDrawables(null, getIconDrawable(2131689672), null, null);
                // The -1 state gets a handler that never changes the icon on press.
                flashView.setOnTouchListener(RecordMenuFragment::onFlashAutoTouch);
                break;
        }

    }

    public void updateShadowView(int shadowEnabled) {
        // Any nonzero value counts as on and gets the on icon and pressed pair.
        if (shadowEnabled != 0) {
            shadowView.setCompoundDrawables(null, getIconDrawable(2131689688), null, null);
            shadowView.setOnTouchListener((v, e) -> onShadowOnTouch(v, e));
        } else {
            shadowView.setCompoundDrawables(null, getIconDrawable(2131689686), null, null);
            shadowView.setOnTouchListener((v, e) -> onShadowOffTouch(v, e));
        }

    }

    public void updateGridView(int grid) {
        // Any nonzero grid value counts as on.
        if (grid != 0) {
            gridView.setCompoundDrawables(null, getIconDrawable(2131689677), null, null);
            gridView.setOnTouchListener((v, e) -> onGridTouchOn(v, e));
        } else {
            gridView.setCompoundDrawables(null, getIconDrawable(2131689676), null, null);
            gridView.setOnTouchListener((v, e) -> onGridTouchOff(v, e));
        }
    }

    public void updateTrimView(int trim) {
        // Trim values 1, 2 and 3 each get their own icon and pressed pair and 0 gets another; any
        // other nonzero value leaves the icon and handler unchanged.
        if (trim != 0) {
            if (trim == 1) {
                trimView.setCompoundDrawables(null, getIconDrawable(2131689699), null, null);
                trimView.setOnTouchListener((v, e) -> onTrimModeOneTouch(v, e));

            } else if (trim == 2) {
                trimView.setCompoundDrawables(null, getIconDrawable(2131689701), null, null);
                trimView.setOnTouchListener((v, e) -> onTrimModeTwoTouch(v, e));

            } else if (trim == 3) {
                trimView.setCompoundDrawables(null, getIconDrawable(2131689697), null, null);
                trimView.setOnTouchListener((v, e) -> onTrimModeThreeTouch(v, e));
            }
        } else {
            trimView.setCompoundDrawables(null, getIconDrawable(2131689696), null, null);
            trimView.setOnTouchListener((v, e) -> onTrimNoneTouch(v, e));
        }
    }

    /**
     * Returns false without touching the icon, so a press in this state shows no pressed image and
     * the click is still delivered.
     */
    private static boolean onFlashAutoTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Each touch handler swaps in a pressed icon on ACTION_DOWN and restores the normal one on
     * ACTION_UP or ACTION_CANCEL; returning false leaves the event unconsumed so the view still
     * fires onClick.
     */
    private boolean onFlashOnTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            flashView.setCompoundDrawables(null, getIconDrawable(2131689675), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            flashView.setCompoundDrawables(null, getIconDrawable(2131689671), null, null);
        }
        return false;

    }

    private boolean onFlashOffTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            flashView.setCompoundDrawables(null, getIconDrawable(2131689674), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            flashView.setCompoundDrawables(null, getIconDrawable(2131689673), null, null);
        }
        return false;
    }

    private boolean onShadowOnTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            shadowView.setCompoundDrawables(null, getIconDrawable(2131689689), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            shadowView.setCompoundDrawables(null, getIconDrawable(2131689688), null, null);
        }
        return false;

    }

    private boolean onShadowOffTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            shadowView.setCompoundDrawables(null, getIconDrawable(2131689690), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            shadowView.setCompoundDrawables(null, getIconDrawable(2131689686), null, null);
        }
        return false;
    }

    /**
     * Pressed-state pair for trim value 0.
     */
    private boolean onTrimNoneTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            trimView.setCompoundDrawables(null, getIconDrawable(2131689704), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            trimView.setCompoundDrawables(null, getIconDrawable(2131689696), null, null);
        }
        return false;
    }

    private boolean onTrimModeOneTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            trimView.setCompoundDrawables(null, getIconDrawable(2131689700), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            trimView.setCompoundDrawables(null, getIconDrawable(2131689699), null, null);
        }
        return false;
    }

    private boolean onTrimModeTwoTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            trimView.setCompoundDrawables(null, getIconDrawable(2131689702), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            trimView.setCompoundDrawables(null, getIconDrawable(2131689701), null, null);
        }
        return false;
    }

    private boolean onTrimModeThreeTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            trimView.setCompoundDrawables(null, getIconDrawable(2131689698), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            trimView.setCompoundDrawables(null, getIconDrawable(2131689697), null, null);
        }
        return false;
    }

    /**
     * Pressed-state pair for grid off; onGridTouchOn below is the pair for any nonzero grid value.
     */
    private boolean onGridTouchOff(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gridView.setCompoundDrawables(null, getIconDrawable(2131689679), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            gridView.setCompoundDrawables(null, getIconDrawable(2131689676), null, null);
        }
        return false;
    }

    private boolean onGridTouchOn(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gridView.setCompoundDrawables(null, getIconDrawable(2131689678), null, null);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            gridView.setCompoundDrawables(null, getIconDrawable(2131689677), null, null);
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports 2 when the menu closed after a dismissing item and 0 otherwise, for example
        // after toggling flash and then closing with back.
        if (resetListener != null) {
            if (actionTaken) {
                resetListener.onReset(2);
            } else {
                resetListener.onReset(0);
            }
        }
    }

    public void setSheetListener(TouchOutsideListener sheetListener1) {
        // With the dialog already built, the listener goes straight to it; otherwise it waits in
        // sheetListener for onCreateDialog.
        if (sheetDialog != null) {
            sheetDialog.setTouchListener(sheetListener1);
        } else {
            this.sheetListener = sheetListener1;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sheetDialog = new CheckTouchDialog(requireContext(), getTheme());
        // Attaches a listener that setSheetListener stored before the dialog existed.
        if (sheetListener != null) {
            sheetDialog.setTouchListener(sheetListener);
        }
        // A touch outside does not close the dialog, while back still cancels it and so reaches
        // onDismiss.
        sheetDialog.setCanceledOnTouchOutside(false);
        sheetDialog.setCancelable(true);
        return sheetDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sheetDialog != null) {
            // Window styling is applied again on each resume.
            sheetDialog.applyWindowStyle();
        }
    }

    @Override
    public void onDestroy() {
        // This method and onDestroyView both detach the listener and drop the dialog; whichever
        // runs second finds it null.
        super.onDestroy();
        if (sheetDialog != null) {
            sheetDialog.setTouchListener(null);
            sheetDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sheetDialog != null) {
            sheetDialog.setTouchListener(null);
            sheetDialog = null;
        }
    }

    /**
     * Bounds are set to the minimum size because setCompoundDrawables, unlike its
     * WithIntrinsicBounds variant, draws each drawable with the bounds it already has. Needs an
     * attached context.
     */
    public Drawable getIconDrawable(int iconId){
        Drawable drawable = getContext().getResources().getDrawable(iconId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    @Override
    public void onClick(View v) {
        // With no activity yet, the click is dropped, because the guard cannot be built.
        if (clickGuard == null) {
            if (getActivity() == null) {
                return;
            }
            clickGuard = new ClickGuard(getActivity().getLifecycle());
        }
        // 过滤连续快速点击
        if (clickGuard.isRapidClickView(v)) {
            return;
        }
        onActionClick(v);
    }

    /**
     * Each branch tags an EffectInfo with the RECORD_MENU page and calls onItemClick with the
     * item's position: flash 0, exit 1, trim 2, ratio 3, grid 4, shadow 5, timer 6.
     */
    public void onActionClick(View v) {
        if (v == flashView) {
            if (menuSetting == null || menuState == null) {
                return;
            }
            actionTaken = false;
            // Only 0 and 1 toggle; any other flash value, such as -1, shows a toast and returns
            // without reporting, although actionTaken has already been set to false.
            if (menuState.flash == 0) {
                menuState.flash = 1;
            } else if (menuState.flash == 1) {
                menuState.flash = 0;
            } else {
                ToastUtils2.getInstance().show(getActivity(), 2131886251);
                return;
            }
            // The new flash value is already in the shared menuState when onItemClick runs.
            EffectInfo data = new EffectInfo();
            data.page = UIEditorPage.RECORD_MENU;
            onItemClick(data, 0);
            if (getActivity() != null) {
                updateFlashView(menuState.flash);
            }
        } else if (v == trimView) {
            actionTaken = true;
            EffectInfo data = new EffectInfo();
            data.page = UIEditorPage.RECORD_MENU;
            onItemClick(data, 2);
            // Runs after the item was reported; an IllegalStateException, which a fragment
            // transaction throws once state has been saved, is swallowed so the report stands.
            try {
                dismiss();
            } catch (IllegalStateException ex) {
            }
        } else if (v == exitView) {
            actionTaken = true;
            EffectInfo data = new EffectInfo();
            data.page = UIEditorPage.RECORD_MENU;
            onItemClick(data, 1);
            try {
                dismiss();
            } catch (IllegalStateException ex) {
            }
        } else if (v == shadowView) {
            if (menuSetting == null) {
                return;
            }
            actionTaken = false;
            // Shadow is toggled in menuSetting, not menuState: 0 becomes 1 and any other value
            // becomes 0.
            if (menuSetting.shadow == 0) {
                menuSetting.shadow = 1;
            } else {
                menuSetting.shadow = 0;
            }
            EffectInfo data = new EffectInfo();
            data.page = UIEditorPage.RECORD_MENU;
            onItemClick(data, 5);
            updateShadowView(menuSetting.shadow);
        } else if (v == gridView) {
            if (menuSetting == null || menuState == null) {
                return;
            }
            actionTaken = false;
            // Grid 0 becomes 1 and any other value becomes 0.
            if (menuState.grid == 0) {
                menuState.grid = 1;
            } else {
                menuState.grid = 0;
            }
            EffectInfo data = new EffectInfo();
            data.page = UIEditorPage.RECORD_MENU;
            onItemClick(data, 4);
            updateGridView(menuState.grid);
        } else if (v == ratioView) {
            // While ratio is inactive, a tap shows a toast only when an activity is attached and
            // neither reports nor dismisses.
            if(!ratioActive) {
                if(getActivity() != null) {
                    ToastUtils2.getInstance().show(getActivity(), 2131886261);
                }
                return;
            }
            actionTaken = true;
            EffectInfo data = new EffectInfo();
            data.page = UIEditorPage.RECORD_MENU;
            onItemClick(data, 3);
            try {
                dismiss();
            } catch (IllegalStateException ex) {
            }
        } else if(v == timerView) {
            actionTaken = true;
            EffectInfo data = new EffectInfo();
            data.page = UIEditorPage.RECORD_MENU;
            onItemClick(data, 6);
            try {
                dismiss();
            } catch (IllegalStateException ex) {
            }
        }
    }

    public void setDismissListener2(ResetListener listener) {
        // Clears actionTaken so the new listener does not receive the result of an earlier action.
        actionTaken = false;
        this.resetListener = listener;
    }

    @Override
    public boolean onItemClick(EffectInfo data, int position) {
        // Only when the inherited listener is set does it store the position in the inherited
        // pageValues under RECORD_MENU and then forward the data; returns true in every case.
        if(listener != null) {
            pageValues.setValue(UIEditorPage.RECORD_MENU, position);
            listener.onEffectSelected(data);
        }
        return true;
    }
}
