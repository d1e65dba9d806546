/*
 * Keeps one field per editor bottom-sheet page and creates, shows, updates and closes those pages.
 * Setters store the effect listener, reset listener, page values and touch-outside host as weak
 * references. showPage reads them at the moment it configures a page, so they must be set
 * beforehand, and a referent that has been collected arrives as null. Update calls such as
 * setBeautyLevel, onMakeupsLoaded or setFilterIntensity reach only a page that currently exists;
 * when there is none, they are dropped. dismissPage closes a single page, while dismissAll closes
 * every tracked page and forgets it.
 */
package app.editor2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.model.BeautyLevel;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSettingC;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.recorder.fragment.effects.timefix.TimeFixMediator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import app.camera.effects.FilterEffectFragment;
import app.beauty.BeautyFragment;
import app.makeup.MakeupsFragment;
import app.editor.music.MusicWeightFragment;
import app.ui.picker.OptionPickerFragment;
import app.recordmenu.RecordMenuFragment;
import ui.trim.TrimMenuFragment;
import editor.speed.dialog.SpeedMenuDialogFragment;
import app.editor.ratio.RatioMenuFragment;
import app.dialog.TouchOutsideListener;

public class EffectManager2 {
    private final Context context;
    /**
     * Set by setMusicInfo and passed, together with musicPath, to each new time-fix page. Until
     * then the duration is 0 and the path is null.
     */
    private long musicDuration;
    private String musicName;
    private String musicPath;

    /**
     * Weak references let the listeners and host be collected with their owners. Each one is read
     * through get(), which can return null, and the reference itself stays null until its setter
     * runs.
     */
    WeakReference<EffectChangeListener> listenerRef;
    /**
     * Handed to each new time-fix page through applyData, but only when it is not null.
     */
    private EffectInfo effectInfo;

    private FilterEffectFragment filterFragment;
    private BeautyFragment beautyFragment;
    private MakeupsFragment makeupsFragment;
    private MusicWeightFragment audioMixFragment;

    private TimeFixMediator timeFixFragment;
    private RecordMenuFragment menuFragment;
    private RatioMenuFragment ratioFragment;
    WeakReference<ResetListener> dismissRef;
    WeakReference<ItemSelectFilter> itemSelectFilterRef;
    WeakReference<EditorPageValues> pageValuesRef;
    WeakReference<TouchOutsideListener> parentRef;
    /**
     * Uses the same fragment class as filterFragment, but it is a separate page with its own field
     * and the "old_effect" tag.
     */
    private FilterEffectFragment oldEffectFragment;
    private TrimMenuFragment trimFragment;
    private SpeedMenuDialogFragment speedFragment;
    /**
     * 15 * 1000 = 15000. Every new time-fix page gets this value, and setTimeFixDuration replaces
     * it.
     */
    private int timeFixDuration = 15 * 1000;
    private BaseRecordFragment callback;
    /**
     * Given to the duet page as its listener, in place of the shared effect listener.
     */
    private OptionPickerFragment.OnOptionSelectedListener duetConfig;
    private OptionPickerFragment duetFragment;

    public EffectManager2(Context context) {
        this.context = context;
    }

    /**
     * Makeup events are forwarded only while a makeups page exists. showPage builds that page
     * fresh each time and does not replay earlier events to it.
     */
    public void onEffectChanged(EffectInfo effectInfo) {
        if (makeupsFragment != null) {
            makeupsFragment.restoreState(effectInfo);
        }
    }

    public void onMakeupsLoaded(List<Makeups> makeups, Map<Integer, List<Makeups>> categorysMakeup) {
        if (makeupsFragment != null) {
            makeupsFragment.bindData(makeups, categorysMakeup);
        }
    }

    public void onMakeupSelected(Makeups makeup) {
        if (makeupsFragment != null) {
            makeupsFragment.updateItem(makeup);
        }
    }

    /**
     * Full teardown: listeners are detached and the duet page is closed as well, which
     * dismissAll(false) does not do.
     */
    public void clearAll() {
        dismissAll(true);
    }

    /**
     * The value is stored first, so a time-fix page built later gets it. It is then pushed to the
     * open page, if there is one.
     */
    public void setTimeFixDuration(int duration) {
        this.timeFixDuration = duration;
        if (timeFixFragment != null) {
            timeFixFragment.setDuration(duration);
        }
    }

    public void setMenuProgress(int i) {
        if (menuFragment != null)
            menuFragment.updateModeView(i);
    }

    /**
     * Sends the setting to each of the four record-menu pages that exists: menu, trim, speed and
     * ratio. applyMoreMenuSetting below does the same with the other setting type.
     */
    public void applyMoreMenuConfig(MoreMenuSettingC moreMenuSettingC) {
        if (menuFragment != null)
            menuFragment.setMenuState(moreMenuSettingC);
        if (trimFragment != null)
            trimFragment.onMenuSettingChanged(moreMenuSettingC);
        if (speedFragment != null)
            speedFragment.applyCSettings(moreMenuSettingC);
        if (ratioFragment != null)
            ratioFragment.onMenuSettingChanged(moreMenuSettingC);
    }

    public void applyMoreMenuSetting(MoreMenuSetting setting) {
        if (menuFragment != null)
            menuFragment.setMenuSetting(setting);
        if (trimFragment != null)
            trimFragment.setMenuSetting(setting);
        if (speedFragment != null)
            speedFragment.setMenuSetting(setting);
        if (ratioFragment != null)
            ratioFragment.setMoreMenuSetting(setting);
    }

    public void setMusicInfo(String name, String path, long durationMs) {
        this.musicName = name;
        this.musicPath = path;
        this.musicDuration = durationMs;
    }

    public void setItemSelectFilter(ItemSelectFilter itemSelectFilter) {
        this.itemSelectFilterRef = new WeakReference<>(itemSelectFilter);
    }

    /**
     * Passes the value to the makeups page's setPendingSelection. Without a page, the value is
     * lost.
     */
    public void setMakeupsIntensity(int value) {
        if (makeupsFragment != null) {
            makeupsFragment.setPendingSelection(value);
        }
    }

    public void setEffectInfo(EffectInfo effectInfo) {
        this.effectInfo = effectInfo;
    }

    /**
     * Writes the weight under the key music_weight_key in the private music_weight preferences
     * file. apply() commits in the background. getSavedMusicWeight reads the value back.
     */
    public void saveMusicWeight(int musicWeight) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("music_weight", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("music_weight_key", musicWeight);
            edit.apply();
        }
    }

    /**
     * Acts only on a time-fix page that currently exists.
     */
    public void clearTimeFix() {
        if (timeFixFragment != null) timeFixFragment.clearPoints();
    }

    /**
     * Closes one page with dismiss() but keeps its field, so the reused record-menu pages come
     * back on the next show. A null page throws NullPointerException from the enum switch, and
     * page kinds not listed are ignored.
     */
    public void dismissPage(UIEditorPage page) {
        switch (page) {
            case FILTER_EFFECT:
                dismissFragment(filterFragment);
                break;
            case OLD_EFFECT:
                dismissFragment(oldEffectFragment);
                break;
            case RECORD_MENU:
                dismissFragment(menuFragment);
                break;
            case RECORD_MENU_TRIM:
                dismissFragment(trimFragment);
                break;
            case RECORD_MENU_SPEED:
                dismissFragment(speedFragment);
                break;
            case RECORD_MENU_RATIO:
                dismissFragment(ratioFragment);
                break;
            case TIME_FIX:
                dismissFragment(timeFixFragment);
                break;
            case Beauty:
                dismissFragment(beautyFragment);
                break;
            case MAKEUPS:
                dismissFragment(makeupsFragment);
                break;
            case AUDIO_MIX:
                dismissFragment(audioMixFragment);
                break;
            case DUET_LEFT:
                dismissFragment(duetFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Pages built after this call read the new reference. Reused record-menu pages pick it up only
     * where a show call rebinds it each time.
     */
    public void setParentHost(TouchOutsideListener parentHost) {
        this.parentRef = new WeakReference<>(parentHost);
    }

    public void setResetListener(ResetListener dismissListener) {
        dismissRef = new WeakReference<>(dismissListener);
    }

    public void setPageValuesRef(EditorPageValues pageValues) {
        pageValuesRef = new WeakReference<>(pageValues);
    }

    public void setEffectListener(EffectChangeListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * The menu page is built only on first use. Its page values, effect listener, callback and
     * record mode (true when mode is 1) stay fixed until dismissAll clears the field. The dismiss
     * listeners are reset on every call: the first slot is cleared and the reset listener goes to
     * the second.
     */
    public void showMenu(MoreMenuSettingC moreMenuSetting) {
        if (menuFragment == null) {
            menuFragment = RecordMenuFragment.newInstance();
            menuFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
            menuFragment.setListener(listenerRef != null ? listenerRef.get() : null);
            menuFragment.setCallback(callback);
            if (moreMenuSetting != null)
                menuFragment.setRecordMode(moreMenuSetting.mode == 1);
        }
        menuFragment.setDismissListener(null);
        menuFragment.setDismissListener2(dismissRef != null ? dismissRef.get() : null);
    }

    /**
     * Unlike the other record-menu helpers, this one binds everything once at creation, the reset
     * listener included. A later setResetListener therefore reaches the ratio page only after
     * dismissAll lets a new page be built.
     */
    public void showRatioMenu() {
        if (ratioFragment == null) {
            ratioFragment = RatioMenuFragment.newInstance();
            ratioFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
            ratioFragment.setListener(listenerRef != null ? listenerRef.get() : null);
            ratioFragment.setCallback(callback);
            ratioFragment.setDismissListener(dismissRef != null ? dismissRef.get() : null);
        }
    }

    /**
     * Reused across calls. The reset listener is rebound through setDismissListener each time.
     */
    public void showSpeedMenu() {
        if (speedFragment == null) {
            speedFragment = SpeedMenuDialogFragment.newInstance();
            speedFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
            speedFragment.setListener(listenerRef != null ? listenerRef.get() : null);
            speedFragment.setCallback(callback);
        }
        speedFragment.setDismissListener(null);
        speedFragment.setDismissListener(dismissRef != null ? dismissRef.get() : null);
    }

    /**
     * Reused like the menu page. The plain dismiss listener is cleared, and the reset listener is
     * bound through setDismissListener4.
     */
    public void showTrimMenu() {
        if (trimFragment == null) {
            trimFragment = TrimMenuFragment.newInstance();
            trimFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
            trimFragment.setListener(listenerRef != null ? listenerRef.get() : null);
            trimFragment.setCallback(callback);
        }
        trimFragment.setDismissListener(null);
        trimFragment.setDismissListener4(dismissRef != null ? dismissRef.get() : null);
    }

    /**
     * Passes no tag and no menu setting, so a new filter page gets a null selected type and a new
     * record menu gets no record-mode call.
     */
    public boolean showPageNoTag(FragmentManager fm, UIEditorPage page) {
        return showPageWithTag(fm, page, null);
    }

    /**
     * Passes a null menu setting to showPage.
     */
    public boolean showPageWithTag(FragmentManager fm, UIEditorPage page, String tag) {
        return showPage(fm, page, tag, null);
    }

    /**
     * Returns false without touching any page when fm is null or fm.isStateSaved() is true. Most pages get a
     * new fragment on every call, replacing the field, while the four record-menu pages reuse
     * theirs. The result is the page's showDialogSafely result, and false for unhandled pages.
     */
    public boolean showPage(FragmentManager fm, UIEditorPage page, String tag, MoreMenuSettingC moreMenuSetting) {
        if (fm == null || fm.isStateSaved()) {
            LogUtils.error("fragmentManager is null or isStateSaved");
            return false;
        }
        boolean result = false;
        switch (page) {
            case OLD_EFFECT:
                oldEffectFragment = FilterEffectFragment.newInstance();
                oldEffectFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
                oldEffectFragment.setListener(listenerRef != null ? listenerRef.get() : null);
                oldEffectFragment.setCallback(callback);
                oldEffectFragment.setDismissListener(dismissRef != null ? dismissRef.get() : null);
                result = oldEffectFragment.showDialogSafely(fm, "old_effect");
                break;
            case FILTER_EFFECT: {
                filterFragment = FilterEffectFragment.newInstance();
                // The tag chooses the filter page's selected type and may be null.
                filterFragment.setSelectedType(tag);
                filterFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
                filterFragment.setListener(listenerRef != null ? listenerRef.get() : null);
                filterFragment.setCallback(callback);
                filterFragment.setDismissListener(dismissRef != null ? dismissRef.get() : null);
                result = filterFragment.showDialogSafely(fm, "filter");
                break;
            }
            case RECORD_MENU:
                // Creates or reuses the menu page and rebinds its dismiss listeners before the
                // isAdded check below.
                showMenu(moreMenuSetting);
                // Shown only while isAdded() is false. Otherwise the result stays false.
                if (!menuFragment.isAdded()) {
                    menuFragment.setSheetListener(parentRef != null ? parentRef.get() : null);
                    result = menuFragment.showDialogSafely(fm, "menu");
                }
                break;
            case RECORD_MENU_TRIM:
                showTrimMenu();
                // The host listener is rebound on every show of the reused trim page, as it is for
                // the speed and ratio pages below.
                trimFragment.setDialogListener(parentRef != null ? parentRef.get() : null);
                result = trimFragment.showDialogSafely(fm, "menu_trim");
                break;
            case RECORD_MENU_SPEED:
                showSpeedMenu();
                speedFragment.setDialogListener(parentRef != null ? parentRef.get() : null);
                result = speedFragment.showDialogSafely(fm, "menu_speed");
                break;
            case RECORD_MENU_RATIO:
                showRatioMenu();
                ratioFragment.setRatioListener(parentRef != null ? parentRef.get() : null);
                result = ratioFragment.showDialogSafely(fm, "menu_ratio");
                break;
            case Beauty:
                beautyFragment = BeautyFragment.newInstance();
                beautyFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
                beautyFragment.setDialogListener(parentRef != null ? parentRef.get() : null);
                beautyFragment.setListener(listenerRef != null ? listenerRef.get() : null);
                beautyFragment.setCallback(callback);
                beautyFragment.setDismissListener(dismissRef != null ? dismissRef.get() : null);
                // saveBeautifyEnabled(true) runs before every show of the beauty page. The makeups
                // case does the same with saveToggleState(true).
                beautyFragment.saveBeautifyEnabled(true);
                result = beautyFragment.showDialogSafely(fm, "beauty");
                break;
            case MAKEUPS:
                makeupsFragment = MakeupsFragment.newInstance();
                makeupsFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
                makeupsFragment.setDialogListener(parentRef != null ? parentRef.get() : null);
                makeupsFragment.setListener(listenerRef != null ? listenerRef.get() : null);
                makeupsFragment.setCallback(callback);
                makeupsFragment.setDismissListener(dismissRef != null ? dismissRef.get() : null);
                makeupsFragment.saveToggleState(true);
                result = makeupsFragment.showDialogSafely(fm, "makeups");
                break;
            case AUDIO_MIX:
                {
                    audioMixFragment = MusicWeightFragment.newInstance();
                    audioMixFragment.setCallback(callback);
                    audioMixFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
                    audioMixFragment.setListener(listenerRef != null ? listenerRef.get() : null);
                    audioMixFragment.setDismissListener(dismissRef != null ? dismissRef.get() : null);
                    result = audioMixFragment.showDialogSafely(fm, "audioMix");
                }
                break;
            case TIME_FIX:
                // Built with the music path and duration from setMusicInfo, which are null and 0
                // if setMusicInfo was never called.
                timeFixFragment = TimeFixMediator.newInstance(musicPath, musicDuration);
                timeFixFragment.setDialogListener(parentRef != null ? parentRef.get() : null);
                timeFixFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
                timeFixFragment.setListener(listenerRef != null ? listenerRef.get() : null);
                timeFixFragment.setCallback(callback);
                timeFixFragment.setDismissListener(dismissRef != null ? dismissRef.get() : null);
                if (effectInfo != null)
                    timeFixFragment.applyData(effectInfo);
                // The stored duration, 15000 unless changed, is set after applyData and before the
                // page is shown.
                timeFixFragment.setDuration(timeFixDuration);
                result = timeFixFragment.showDialogSafely(fm, "time_fix");
                break;

            case DUET_LEFT: {
                duetFragment = OptionPickerFragment.newInstance();
                duetFragment.setPageValues(pageValuesRef != null ? pageValuesRef.get() : null);
                // Uses duetConfig instead of the shared effect listener.
                duetFragment.setListener(duetConfig);
                duetFragment.setCallback(callback);
                duetFragment.setDismissListener(dismissRef != null ? dismissRef.get() : null);
                result = duetFragment.showDialogSafely(fm, "duet");
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * 设置美颜强度等级
     */
    public void setBeautyLevel(BeautyLevel beautyLevel) {
        // Reaches only a beauty page that currently exists. The level is not kept for a page built
        // later.
        if (beautyFragment != null) beautyFragment.applyBeautyLevel(beautyLevel);
    }

    /**
     * Passes the flag to the menu page's setRatioActive.
     */
    public void setMenuVisible(boolean visible) {
        if (menuFragment != null) menuFragment.setRatioActive(visible);
    }

    /**
     * Passes the value to the filter page's setPeekHeight. It is ignored when no filter page
     * exists.
     */
    public void setFilterIntensity(float peekHeight) {
        if (filterFragment != null) filterFragment.setPeekHeight(peekHeight);
    }

    public void setMenuCompactLayout(boolean compactLayout) {
        if (menuFragment != null) menuFragment.setCompactLayout(compactLayout);
    }

    public void updateMenuConfig(MoreMenuSettingC moreMenuSettingC) {
        if (menuFragment != null) menuFragment.applyMenuState(moreMenuSettingC);
    }

    /**
     * Returns the value saved by saveMusicWeight, 50 when nothing was saved, or 0 when there is no
     * context.
     */
    public int getSavedMusicWeight() {
        if (this.context != null) {
            SharedPreferences sh = context.getSharedPreferences("music_weight", Context.MODE_PRIVATE);
            return sh.getInt("music_weight_key", 50);
        }
        return 0;
    }

    /**
     * Asks a beauty page that currently exists to refresh its items.
     */
    public void resetBeauty() {
        if (beautyFragment != null) {
            beautyFragment.refreshItems();
        }
    }

    /**
     * A null dialog is ignored and any exception from dismiss() is swallowed, so dismissPage never
     * throws from here.
     */
    private void dismissFragment(DialogFragment dialog) {
        if (null == dialog) return;
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Each tracked page gets dismissAllowingStateLoss() and its field is nulled, so the next showPage builds a new one.
     * With clearRefs, listeners are detached first.
     */
    public void dismissAll(boolean clearRefs) {
        // With clearRefs, listeners are cleared before dismissAllowingStateLoss, so anything the
        // page calls while being dismissed finds them null.
        if (oldEffectFragment != null) {
            if (clearRefs) {
                // The cast selects the ResetListener overload of setDismissListener for the null
                // argument.
                oldEffectFragment.setDismissListener((ResetListener) null);
                oldEffectFragment.setListener(null);
            }
            oldEffectFragment.dismissAllowingStateLoss();
            oldEffectFragment = null;
        }
        if (filterFragment != null) {
            if (clearRefs) {
                filterFragment.setDismissListener((ResetListener) null);
                filterFragment.setListener(null);
            }
            filterFragment.dismissAllowingStateLoss();
            filterFragment = null;
        }
        if (beautyFragment != null) {
            if (clearRefs) {
                beautyFragment.setDismissListener(null);
                beautyFragment.setListener(null);
                beautyFragment.setDialogListener(null);

            }
            beautyFragment.dismissAllowingStateLoss();
            beautyFragment = null;
        }
        if (makeupsFragment != null) {
            if (clearRefs) {
                makeupsFragment.setDismissListener(null);
                makeupsFragment.setListener(null);
                makeupsFragment.setDialogListener(null);
            }
            makeupsFragment.dismissAllowingStateLoss();
            makeupsFragment = null;
        }
        if (audioMixFragment != null) {
            if (clearRefs) {
                audioMixFragment.setDismissListener(null);
                audioMixFragment.setListener(null);
            }
            audioMixFragment.dismissAllowingStateLoss();
            audioMixFragment = null;
        }
        if (timeFixFragment != null) {
            if (clearRefs) {
                timeFixFragment.setDismissListener(null);
                timeFixFragment.setListener(null);
            }
            timeFixFragment.dismissAllowingStateLoss();
            timeFixFragment = null;
        }
        if (menuFragment != null) {
            if (clearRefs) {
                menuFragment.setDismissListener(null);
                menuFragment.setDismissListener2(null);
                menuFragment.setListener(null);
                menuFragment.setSheetListener(null);
            }
            // dismissAllowingStateLoss does not throw after the host has saved its state, whereas
            // dismiss() does.
            menuFragment.dismissAllowingStateLoss();
            // With the field null, the next showMenu builds a new menu page that takes the current
            // references and record mode.
            menuFragment = null;
        }
        if (trimFragment != null) {
            if (clearRefs) {
                trimFragment.setDismissListener(null);
                trimFragment.setDismissListener4(null);
                trimFragment.setListener(null);
            }
            trimFragment.dismissAllowingStateLoss();
            trimFragment = null;
        }
        if (speedFragment != null) {
            if (clearRefs) {
                speedFragment.setDismissListener(null);
                speedFragment.setListener(null);
            }
            speedFragment.dismissAllowingStateLoss();
            speedFragment = null;
        }
        if (ratioFragment != null) {
            if (clearRefs) {
                ratioFragment.setDismissListener(null);
                ratioFragment.setListener(null);
            }
            ratioFragment.dismissAllowingStateLoss();
            ratioFragment = null;
        }
        // The duet page is only closed on release; a pause leaves it open.
        if (duetFragment != null && clearRefs) {
            duetFragment.setDismissListener(null);
            // The cast selects the OnOptionSelectedListener overload of setListener for the null
            // argument.
            duetFragment.setListener((OptionPickerFragment.OnOptionSelectedListener) null);
            duetFragment.dismissAllowingStateLoss();
            duetFragment = null;
        }
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

}
