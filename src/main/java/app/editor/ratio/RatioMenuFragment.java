/*
 * Dialog menu for picking one of six frame ratios, stored as an index from 0 to 5 in a
 * caller-owned MoreMenuSetting. Each click first passes a rapid-click guard and then reaches
 * handleClick, which writes the new index, highlights the matching view through selectRatio, sends
 * a statistics event, and then passes a ratio-page EffectInfo to the effect listener through
 * onItemClick. setMoreMenuSetting must be called before the view is created, because onCreateView
 * reads its ratio. A touch-outside listener supplied before the dialog exists is held and attached
 * when onCreateDialog builds the dialog.
 */
package app.editor.ratio;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSettingC;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;

import app.dialog.CheckTouchDialog;
import app.dialog.TouchOutsideListener;
import app.editor2.EffectDialog;
import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;

import app.util2.ClickGuard;
import app.util2.ToastUtils2;

public class RatioMenuFragment extends EffectDialog implements ItemClickListener, View.OnClickListener {
    private ImageView closeButton;

    private TextView originRatioView;
    private TextView ratio916View;
    private TextView ratio11View;
    private TextView ratio45View;
    private TextView ratio54View;
    private TextView ratio169View;
    /**
     * Its ratio field holds the index: 0 origin, 1 is 9:16, 2 is 1:1, 3 is 4:5, 4 is 5:4, 5 is
     * 16:9.
     */
    private MoreMenuSetting moreMenuSetting;
    /**
     * When false, a ratio click only shows a tip toast and neither changes the setting nor
     * notifies the listener.
     */
    private boolean ratioEnabled = true;
    /**
     * Stays null until onCreateDialog runs, so every use of it is null-checked.
     */
    private CheckTouchDialog ratioDialog;
    /**
     * Held only while the dialog does not exist yet; onCreateDialog applies it.
     */
    private TouchOutsideListener pendingListener;

    private ClickGuard clickFilter;

    /**
     * item_id is "w:h", so (4, 5) gives "4:5", while the (-1, -1) pair gives "origin".
     */
    private void reportRatioEvent(int w, int h) {
        Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100217);
        if (w == -1 && h == -1) {
            event1Min.item_id = "origin";
        } else {
            event1Min.item_id = w + ":" + h;
        }
        StatisticsManager.getInstance().sendOrQueue(event1Min, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_ratio_menu, container, false);

        closeButton = view.findViewById(R.id.ratio_menu_cancel);
        originRatioView = view.findViewById(R.id.ratio_item_origin);
        ratio916View = view.findViewById(R.id.ratio_item_916);
        ratio11View = view.findViewById(R.id.ratio_item_11);
        ratio45View = view.findViewById(R.id.ratio_item_45);
        ratio54View = view.findViewById(R.id.ratio_item_54);
        ratio169View = view.findViewById(R.id.ratio_item_169);

        closeButton.setOnClickListener(this);
        originRatioView.setOnClickListener(this);
        ratio916View.setOnClickListener(this);
        ratio11View.setOnClickListener(this);
        ratio45View.setOnClickListener(this);
        ratio54View.setOnClickListener(this);
        ratio169View.setOnClickListener(this);

        // Restores the highlight from the stored index with reporting off, so reopening the menu
        // sends no event.
        selectRatio(moreMenuSetting.ratio, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ratioDialog != null) {
            // Re-applies the window style on every resume, then turns on cancel-on-touch-outside.
            ratioDialog.applyWindowStyle();
            ratioDialog.setCanceledOnTouchOutside(true);
            ratioDialog.setCancelable(true);
        }
    }

    /**
     * Does nothing, so setting changes leave the highlighted ratio as it is.
     */
    public void onMenuSettingChanged(MoreMenuSettingC key) {
    }

    public void handleClick(View v) {
        if (v == closeButton) {
            // Execution falls through to the notification below, so closing also sends the
            // ratio-page EffectInfo when ratioEnabled is true.
            dismissAllowingStateLoss();
        } else if (!v.isSelected()) {
            if (ratioEnabled) {
                if (v == originRatioView) {
                    // Each view maps to the same index selectRatio checks; the setting is written
                    // before selectRatio reads it back.
                    moreMenuSetting.ratio = 0;
                    selectRatio(moreMenuSetting.ratio, true);
                } else if (v == ratio916View) {
                    moreMenuSetting.ratio = 1;
                    selectRatio(moreMenuSetting.ratio, true);
                } else if (v == ratio11View) {
                    moreMenuSetting.ratio = 2;
                    selectRatio(moreMenuSetting.ratio, true);
                } else if (v == ratio45View) {
                    moreMenuSetting.ratio = 3;
                    selectRatio(moreMenuSetting.ratio, true);
                } else if (v == ratio54View) {
                    moreMenuSetting.ratio = 4;
                    selectRatio(moreMenuSetting.ratio, true);
                } else if (v == ratio169View) {
                    moreMenuSetting.ratio = 5;
                    selectRatio(moreMenuSetting.ratio, true);
                }
            } else {
                // Returns before the notification, so a disabled menu never reaches the listener.
                ToastUtils2.getInstance().showToast(getActivity().getLifecycle(), getContext(),
                        R.string.ratio_retouch_tips);
                return;
            }
        } else {
            // Clicking the ratio already selected does nothing, which keeps duplicate events from
            // being sent.
            return;
        }
        if (ratioEnabled) {
            EffectInfo effectInfo = new EffectInfo();
            effectInfo.page = UIEditorPage.RECORD_MENU_RATIO;
            // The position passed is 0 every time, so pageValues gets 0 for this page whatever
            // ratio was chosen; the chosen index lives only in moreMenuSetting.
            onItemClick(effectInfo, 0);
        }
    }

    /**
     * A second call made before the dialog exists replaces the held listener.
     */
    public void setRatioListener(TouchOutsideListener listener) {
        if (ratioDialog != null) {
            ratioDialog.setTouchListener(listener);
        } else {
            pendingListener = listener;
        }
    }

    /**
     * Clears all six views and then selects one, so an index outside 0 to 5 leaves nothing
     * highlighted; replaceVideo only decides whether the event is sent, for example (2, true)
     * selects 1:1 and reports "1:1".
     */
    public void selectRatio(int position, boolean replaceVideo) {
        originRatioView.setSelected(false);
        ratio916View.setSelected(false);
        ratio11View.setSelected(false);
        ratio45View.setSelected(false);
        ratio54View.setSelected(false);
        ratio169View.setSelected(false);
        if (position == 1) {
            ratio916View.setSelected(true);
            if (replaceVideo) {
                reportRatioEvent(9, 16);
            }
        } else if (position == 0) {
            originRatioView.setSelected(true);
            if (replaceVideo) {
                reportRatioEvent(-1, -1);
            }
        } else if (position == 2) {
            ratio11View.setSelected(true);
            if (replaceVideo) {
                reportRatioEvent(1, 1);
            }
        } else if (position == 3) {
            ratio45View.setSelected(true);
            if (replaceVideo) {
                reportRatioEvent(4, 5);
            }
        } else if (position == 4) {
            ratio54View.setSelected(true);
            if (replaceVideo) {
                reportRatioEvent(5, 4);
            }
        } else if (position == 5) {
            ratio169View.setSelected(true);
            if (replaceVideo) {
                reportRatioEvent(16, 9);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The guard is built lazily because it needs getActivity()'s lifecycle. If getActivity() is null, the click
        // is dropped.
        if (clickFilter == null) {
            if (getActivity() == null) {
                return;
            }
            clickFilter = new ClickGuard(getActivity().getLifecycle());
        }
        // Repeated taps that the guard reports as rapid are dropped before handleClick.
        if (clickFilter.isRapidClickView(v)) {
            return;
        }
        handleClick(v);
    }

    @Override
    public boolean onItemClick(EffectInfo effectInfo, int pos) {
        if (this.listener != null) {
            this.pageValues.setValue(UIEditorPage.RECORD_MENU_RATIO, pos);
            this.listener.onEffectSelected(effectInfo);
        }
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() makes the dialog use the fragment's configured style.
        ratioDialog = new CheckTouchDialog(requireContext(), getTheme());
        if (pendingListener != null) {
            ratioDialog.setTouchListener(pendingListener);
        }
        // Outside touches are ignored until onResume turns them on.
        ratioDialog.setCanceledOnTouchOutside(false);
        ratioDialog.setCancelable(true);
        return ratioDialog;
    }

    /**
     * Callers still have to call setMoreMenuSetting before the view is created.
     */
    public static RatioMenuFragment newInstance() {
        return new RatioMenuFragment();
    }

    public void setMoreMenuSetting(MoreMenuSetting moreMenuSetting) {
        this.moreMenuSetting = moreMenuSetting;
    }
}
