/*
 * A dialog panel for picking beauty effects from a horizontal list and adjusting the chosen one's
 * level with a seek bar. createBeautyItems builds the items from the device model grade and
 * whether the dynamic library is loaded, and applyBeautyLevel copies a saved BeautyLevel into
 * them. Item taps return through onItemClick from BeautyAdapter, and seek bar drags go through
 * updateProgress; both report to the inherited listener with EffectInfo objects. beautyItems is
 * shared by reference with the adapter, and updateProgress reuses the EffectInfo stored by the
 * last onItemClick, so an item tap comes before a level change. The master toggle and the
 * clear-all confirmation reset every item's flags and send EffectInfo events coded in startTime.
 */
package app.beauty;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CheckTouchDialog;
import app.dialog.TouchOutsideListener;
import app.editor2.EffectDialog;
import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;
import app.editor2.SpaceItemDecoration;
import app.item.BeautyItem;

import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.common.model.BeautyLevel;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.widget.view.SeekBarTextView;
import com.talriza.chat.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class BeautyFragment extends EffectDialog implements ItemClickListener {

    
    /**
     * Kept across view recreation so the seek bar visibility can be restored in onCreateView.
     */
    public boolean panelVisible = false;
    /**
     * The clear-all button; it is also hidden while the master beautify toggle is off.
     */
    private View panelView;
    private RecyclerView recyclerView;
    private BeautyAdapter adapter;
    private SeekBarTextView seekBar;
    private CheckTouchDialog dialog;
    /**
     * Index into beautyItems of the last tapped item; starting at 0 lets applyBeautyLevel show the
     * first item's level before any tap.
     */
    private int selectedIndex = 0;
    /**
     * The last level value: 0 to 100 from the seek bar, or the raw level passed in by
     * applyBeautyLevel; it is used to skip repeated callbacks carrying the same value.
     */
    private float progress;
    /**
     * Last non-null snapshot, kept so refreshItems can reapply it by passing null.
     */
    private BeautyLevel beautyLevel;
    /**
     * EffectInfo from the last item click; updateProgress fills in its filterParams and sends it
     * again for value changes.
     */
    private EffectInfo pendingEvent;
    /**
     * Kept so BeautyDialog can close the confirmation on back instead of dismissing the panel.
     */
    private AlertDialogBuilder.Builder confirmDialog;

    /**
     * Any message hides the seek bar's value text; onProgressChanged reschedules one 2000 ms after
     * each drag step, so the text disappears two seconds after the last movement.
     */
    private Handler hideHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            setSeekTextShown(false);
            return false;
        }
    });


    /**
     * Rebuilt by createBeautyItems and handed to the adapter, which reads and mutates the same
     * objects.
     */
    private List<BeautyItem> beautyItems;

    /**
     * Set through setDialogListener; onCreateDialog applies it to a dialog created later.
     */
    private TouchOutsideListener pendingListener;

    /**
     * panelVisible refers to the seek bar, not panelView; the flag is recorded even before the
     * seek bar exists. INVISIBLE keeps the bar's layout space, so the list does not shift.
     */
    private void setPanelVisible(boolean visible){
        panelVisible = visible;
        if (seekBar != null) {
            seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
/**
 * enabled is decided once when the item is added and is recomputed only by the toggle, clear-all
 * and rebuild paths.
 */
private void addItem(BeautyItem beauty){
    beauty.enabled = isItemEnabled(beauty);
    if (beautyItems != null) {
        beautyItems.add(beauty);
    }
}
    /**
     * Always replaces beautyItems with a new list. A model grade of 1 or less gets only whitening
     * and smoothing, and any other grade gets nine items. The third constructor argument is the
     * type that applyBeautyLevel and updateProgress switch on.
     */
    private List<BeautyItem> createBeautyItems() {
        beautyItems = new ArrayList<>();

               // 低端机型
        boolean haveLow = AppPreferences.getInstance().getModelGrade() <= 1;
        if (haveLow) {
            addItem(new BeautyItem(R.string.key_camera_beauty_whiten, R.drawable.whiten_stroke, 1));
            addItem(new BeautyItem(R.string.key_camera_beauty_smooth, R.drawable.smooth_stroke, 0));
        } else {
            addItem(new BeautyItem(R.string.key_camera_beauty_whiten, R.drawable.whiten_stroke, 1));
            addItem(new BeautyItem(R.string.key_camera_beauty_smooth, R.drawable.smooth_stroke, 0));
            addItem(new BeautyItem(R.string.key_camera_beauty_contour, R.drawable.contour_stroke, 9));
            addItem(new BeautyItem(R.string.key_camera_beauty_bloom, R.drawable.bloom_stroke, 7));
            addItem(new BeautyItem(R.string.key_camera_beauty_dark_circles, R.drawable.darkcircles_stroke, 6));
            addItem(new BeautyItem(R.string.key_camera_beauty_expression_lines, R.drawable.smiles_folds_stroke, 5));
            addItem(new BeautyItem(R.string.key_camera_beauty_nose_lean, R.drawable.nose_stroke, 3));
            // The type 8 item, which applyBeautyLevel maps to isFaceRetouch.
            addItem(new BeautyItem(2131886183, 2131231543, 8));
            addItem(new BeautyItem(R.string.key_camera_beauty_whiten_teeth, R.drawable.white_tooth_select, 4));
        }
        return beautyItems;
    }

    /**
     * A null item is treated as enabled.
     */
    private boolean isItemEnabled(BeautyItem item) {
        if (item == null) {
            return true;
        }
        int type = item.getType();
        // everything except whitening (1) and smoothing (0) needs the dynamically loaded library
        if (type != 0 && type != 1) {
            return DynamicSoManager.Companion.getInstance().isLoadSo();
        }
        return true;
    }
    /**
     * Close button handler; taps are ignored unless the inherited isPageActive reports the page
     * active.
     */
    private void onToggleClicked(View view) {
        if(!isPageActive()){
            return;
        }
        dismiss();
    }

    public static BeautyFragment newInstance() {
        BeautyFragment fragment = new BeautyFragment();
        new Bundle();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        
        View rootView = layoutInflater.inflate(R.layout.activity_uieditor_page_beauty, container, false);
        recyclerView = rootView.findViewById(R.id.filter_recyclerview);
        View closeView = rootView.findViewById(R.id.beauty_close);
        
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        int space = getResources().getDimensionPixelOffset(R.dimen.editor_item_space);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0,space,space));
        seekBar = rootView.findViewById(R.id.seek_bar);
        // Items must exist before applyBeautyLevel runs, and the seek bar must already be found
        // because applyBeautyLevel ends in updateProgress, which sets its position.
        adapter = new BeautyAdapter(getContext(), createBeautyItems());
        applyBeautyLevel(beautyLevel);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Restores the seek bar visibility remembered from before the view was recreated.
        setPanelVisible(panelVisible);
        setSeekTextShown(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, and only once pageValues and the listener exist.
                // The setProgress calls made by updateProgress(false, ...) arrive with fromUser
                // false, so they do not loop back as value changes.
                if (BeautyFragment.this.pageValues == null) {
                    return;
                }
                if (BeautyFragment.this.listener == null) {
                    return;
                }
                if (!fromUser) {
                    return;
                }
                // The int callback value is compared with the float field, so a drag that reports
                // the same whole number twice is sent only once.
                if (BeautyFragment.this.progress != progress) {
                    BeautyFragment.this.progress = (float) progress * 1f;
                    setSeekTextShown(true);
                    updateProgress(true, BeautyFragment.this.progress);
                }
                // Drops any pending hide and starts a fresh two-second timer.
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        closeView.setOnClickListener(this::onToggleClicked);

        // asks before clearing all beauty settings
        panelView = rootView.findViewById(R.id.panel);
        if (panelView != null) {
            panelView.setOnClickListener(this::showConfirmDialog);
        }
        // The master toggle starts selected. Its enabled state is reported once when the view is
        // created: startTime 1 if enabled, otherwise 2.
        View view = rootView.findViewById(R.id.effect_beautify_toggle);
        view.setOnClickListener(this::onBeautifyToggled);
        view.setSelected(true);
        sendBeautyEvent(view.isEnabled());
        return rootView;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
         // A listener set before the dialog existed is applied here. Touches outside do not close
         // the dialog, but it stays cancelable.
         dialog = new BeautyDialog(requireContext(), getTheme());
        if (pendingListener != null) {
            dialog.setTouchListener(pendingListener);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialog != null) {
            // The window style is reapplied on every resume.
            dialog.applyWindowStyle();
        }
    }

    /**
     * Called by BeautyAdapter after it has already updated the item flags; it always returns true.
     * The seek bar is shown only for a checked item that has a level, and types 7 and 8 always
     * hide it. For example, a first tap on whitening checks it and shows the bar, and a second tap
     * unchecks it and hides the bar. For a disabled item the bar's visibility is left unchanged.
     */
    @Override
    public boolean onItemClick(EffectInfo info, int position) {
        if (pageValues == null) {
            return true;
        }
        if (listener == null) {
            return true;
        }
        setSeekTextShown(false);
        selectedIndex = position;
        pendingEvent = info;
        listener.onEffectSelected(info);
        if (isItemEnabled(info.filterParams)) {
            setPanelVisible(beautyItems.get(selectedIndex).getType() == 7 || beautyItems.get(selectedIndex).getType() == 8 || !beautyItems.get(selectedIndex).checked ? false : true);
        }
        return true;
    }

    /**
     * startTime is used as a code, 1 for on and 2 for off; clear-all sends 3.
     */
    private void sendBeautyEvent(boolean enabled){
        if (listener != null) {
            EffectInfo info = new EffectInfo();
            info.page = UIEditorPage.Beauty;
            info.startTime = enabled ? 1 : 2;
            listener.onEffectSelected(info);
        }
    }
    /**
     * Rebuilds the list so isItemEnabled is re-evaluated for each item, then reapplies the stored
     * BeautyLevel. Failures are only printed.
     */
    public void refreshItems() {
        if (adapter != null) {
            try {
                adapter.setItems(createBeautyItems());
                applyBeautyLevel(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null argument keeps the previous snapshot. For each level type, selected means the
     * matching switch is on and the level is above 0; types 7 and 8 copy only their switch.
     * Example: isBrightensOn true with mWhitenLevel 0.35 selects whitening at level 0.35, and with
     * selectedIndex 0 the seek bar then moves to 35.
     */
    public void applyBeautyLevel(BeautyLevel beautyLevel) {
        if(beautyLevel!=null) {
            this.beautyLevel=beautyLevel;
        }
        if(this.beautyLevel!=null&&this.beautyItems!=null&&!this.beautyItems.isEmpty()){
            for (BeautyItem item:beautyItems){
                switch (item.getType()){
                    case 1:
                        item.selected = this.beautyLevel.isBrightensOn&&this.beautyLevel.mWhitenLevel>0f;
                        item.setLevel(this.beautyLevel.mWhitenLevel);
                        break;
                    case 0:
                        item.selected = this.beautyLevel.isSmoothOn&&this.beautyLevel.mSmoothLevel>0f;
                        item.setLevel(this.beautyLevel.mSmoothLevel);
                        break;
                    case 5:
                        item.selected = this.beautyLevel.isSmilesFoldsOn&&this.beautyLevel.mExpressionLinesLevel>0f;
                        item.setLevel(this.beautyLevel.mExpressionLinesLevel);
                        break;
                    case 9:
                        item.selected = this.beautyLevel.isContoursOn&&this.beautyLevel.mContoursLevel>0f;
                        item.setLevel(this.beautyLevel.mContoursLevel);
                        break;
                    case 3:
                        item.selected = this.beautyLevel.isNoseLeanOn&&this.beautyLevel.mLeanNoseLevel>0f;
                        item.setLevel(this.beautyLevel.mLeanNoseLevel);
                        break;
                    case 6:
                        item.selected = this.beautyLevel.isPouchOn&&this.beautyLevel.mDarkCirclesLevel>0f;
                        item.setLevel(this.beautyLevel.mDarkCirclesLevel);
                        break;
                    case 4:
                        item.selected = this.beautyLevel.isWhitenTeethOn&&this.beautyLevel.mWhitenTeethLevel>0f;
                        item.setLevel(this.beautyLevel.mWhitenTeethLevel);
                        break;
                    case 7:
                        item.selected = this.beautyLevel.isBloom;
                        break;
                    case 8:
                        item.selected = this.beautyLevel.isFaceRetouch;
                        break;
                }
            }
            if(selectedIndex>=0&&selectedIndex < beautyItems.size()) {
                updateProgress(false, beautyItems.get(selectedIndex).getLevel());
            }
        }
    }

    public void setDialogListener(TouchOutsideListener listener) {
        // The listener is always kept in pendingListener so a recreated dialog gets it.
        pendingListener = listener;
        if (dialog != null) {
            dialog.setTouchListener(listener);
        }
    }

    private void setSeekTextShown(boolean shown) {
        if (seekBar != null) {
            seekBar.setIsShowText(shown);
        }
    }

    /**
     * In seek bar mode it changes only a checked item with a level: selected follows level > 0,
     * and the listener receives the stored pendingEvent with this.progress, which
     * onProgressChanged has just set to the same value. In the other mode, values below 1 are
     * fractions scaled by 100 and other values are used as given, capped at 100: 0.35 gives 35, 42
     * gives 42, 150 gives 100. Both modes end by rebinding the adapter.
     */
    public void updateProgress(boolean fromSeekBar, float progress) {
        if (fromSeekBar) {
            if ((beautyItems!=null) && (0<=selectedIndex) && (selectedIndex<beautyItems.size())) {
                BeautyItem item = beautyItems.get(selectedIndex);
                if (item.getType() != 7 && item.getType() != 8 && item.checked) {
                    item.selected = progress>0f;
                    item.setLevel(progress);
                    EffectInfo info = this.pendingEvent;
                    info.filterParams = item;
                    listener.onEffectValueChanged(info, this.progress);
                }
            }
        } else {
            if (seekBar != null) {
                if (progress < 1) {
                    seekBar.setProgress(Math.min((int) (progress * 100), 100));
                } else {
                    seekBar.setProgress(Math.min((int)progress, 100));
                }

            }
            this.progress = progress;
        }
        if (adapter != null) {
            adapter.setItems(beautyItems);
        }
    }

    /**
     * Persists the master switch under "key_beautify_enable".
     */
    public void saveBeautifyEnabled(boolean enabled){
        AppPreferences.getInstance().putBoolean("key_beautify_enable",enabled);
    }

    /**
     * Turning the toggle on shows the clear-all button and reapplies the remembered seek bar
     * visibility. Turning it off hides both and sets panelVisible to false, so the seek bar stays
     * hidden after the toggle comes back on. Every item is reset, and items stay enabled only
     * while the toggle is on and the library allows them. The new state is then saved and
     * reported.
     */
    private void onBeautifyToggled(View view){
        view.setSelected(!view.isSelected());
        boolean toggled = view.isSelected();
        if (toggled) {
            panelView.setVisibility(View.VISIBLE);
            setPanelVisible(panelVisible);
        } else {
            panelView.setVisibility(View.INVISIBLE);
            setPanelVisible(false);
        }
        for (BeautyItem item : beautyItems) {
            item.enabled = toggled && isItemEnabled(item);
            item.selected = false;
            item.checked = false;
        }
        if(adapter!=null){
            adapter.setItems(beautyItems);
        }
        saveBeautifyEnabled(toggled);
        sendBeautyEvent(toggled);
    }

    /**
     * The builder is stored before showing so the back key can find it. On confirm the seek bar is
     * hidden, every item is unselected and unchecked with enabled recomputed from isItemEnabled
     * alone, and an event with startTime 3 is sent.
     */
    private void showConfirmDialog(View view) {
        (confirmDialog = new AlertDialogBuilder.Builder())
                .setTitle(getString(R.string.clear_all))
                .setMessage(getString(R.string.clear_all_tips))
                .setNegativeText(getString(com.talriza.chat.net.R.string.no))
                .setNegativeBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                .setNegativeTextColor(androidx.core.content.ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.libui_sub_btn2_text_color_selector))
                .setListener(new DialogListener() {
                    @Override
                    public void onConfirm() {
                        setPanelVisible(false);
                        if (listener == null || beautyItems == null) {
                            return;
                        }
                        for (BeautyItem item : beautyItems) {
                            item.enabled = isItemEnabled(item);
                            item.selected = false;
                            item.checked = false;
                        }
                        if (adapter != null) {
                            adapter.setItems(beautyItems);
                        }
                        EffectInfo info = new EffectInfo();
                        info.page = UIEditorPage.Beauty;
                        info.startTime = 3;
                        listener.onEffectSelected(info);
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .create()
                .show(getParentFragmentManager(), "beauty_dialog");
    }

    /**
     * Listeners are detached so callbacks from the old view stop reaching the fragment. Pending
     * hide messages are removed so they cannot touch a seek bar that is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            dialog.setTouchListener(null);
            dialog = null;
        }
        if (adapter != null) {
            adapter.setListener(null);
            adapter = null;
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
        if (panelView != null) {
            panelView.setOnClickListener(null);
            panelView = null;
        }
        hideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Repeats the view cleanup and also drops the seek bar and list references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.setTouchListener(null);
            dialog = null;
        }
        if (adapter != null) {
            adapter.setListener(null);
            adapter = null;
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBar = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (panelView != null) {
            panelView.setOnClickListener(null);
            panelView = null;
        }
    }

    /**
     * A non-static inner class, so it can read the fragment's confirmDialog.
     */
    class BeautyDialog extends CheckTouchDialog {

        public BeautyDialog(Context context, int theme) {
            super( context, theme);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back first closes the confirmation if it is showing and forgets the builder;
            // otherwise it dismisses the panel. Keys other than back return true without calling
            // super, so they are consumed here.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (confirmDialog != null) {
                    if (confirmDialog.create().isShowing()) {
                        // 先关闭弹窗
                        confirmDialog.create().dismiss();
                    }
                    confirmDialog = null;
                    return false;
                } else {
                    dismiss();
                    return false;
                }

            }
            return true;
        }
    }
}
