/*
 * Shows a makeup picker dialog in one of two modes, a single horizontal list (makeupsList) or tabs
 * of per-category lists (categoryMap), and turns item clicks, the on/off button and the seek bar
 * into EffectInfo updates sent to the inherited listener. Clicks from both adapters arrive in
 * onResult, may pass a confirm prompt, and reach selectMakeup, which flips the item's
 * isSelected/isOpen flags and stores a clone in pendingState. bindData, restoreState and
 * syncSelection copy that saved state back onto the item flags. Packages are unzipped on a
 * background executor, and visible items are collected as exposures and reported when the page
 * pauses.
 */
package app.makeup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.tabs.TabLayout;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.adapter.CenterLayoutManager;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;
import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.MakeupsDownloadStatus;
import com.talriza.chat.camera.recorder.widget.view.SeekBarTextView;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.utils.AppPreferences;

import app.dialog.CheckTouchDialog;
import app.dialog.TouchOutsideListener;
import app.editor2.EffectDialog;
import app.editor2.EffectInfo;
import app.makeup.adapter.CoverAdapter;
import app.makeup.adapter.MakeupAdapter;
import app.storage2.PasterStorage;

import app.util2.NetworkUtils2;
import app.util2.ResultCallback;

import executor.AppExecutors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import testing.MonkeyDetector;

/**
 * Both adapters report clicks into onResult; the type they pass goes on to selectMakeup and
 * scrollToSelection, where 1 works on the current category and 2 on the flat list.
 */
public class MakeupsFragment extends EffectDialog implements ResultCallback {

    /**
     * Read once when the fragment is built: a stored makeups state of 2 selects the flat list and
     * any other value the tabbed categories; onToggleClick writes it back as 2 or 1.
     */
    private boolean flatMode = AppPreferences.getInstance().getMakeupsState() == 2;
    private TextView titleText;
    private TextView toggleButton;
    private TabLayout tabLayout;
    private RecyclerView makeupsRecycler;
    private RecyclerView categoryRecycler;
    private View selectButton;
    private SeekBarTextView seekBar;
    /**
     * Created in onCreateDialog and returned as this page's window; onResume reapplies its style
     * and the destroy callbacks detach its touch listener.
     */
    private CheckTouchDialog dialog;  //弹框
    /**
     * Holds a touch listener given before the dialog exists, until onCreateDialog attaches it.
     */
    private TouchOutsideListener dialogListener;  //弹框
    /**
     * Set while a confirm prompt built in onResult may be showing; the back key handler closes
     * that prompt and clears this instead of closing the page.
     */
    private AlertDialogBuilder.Builder confirmBuilder;  //弹框

    private CenterLayoutManager makeupsLayoutManager;
    private CenterLayoutManager categoryLayoutManager;
    private MakeupAdapter makeupsAdapter;
    private CoverAdapter categoryAdapter;

    /**
     * Flat-mode items; bindData may replace this list with the caller's, and initDefaultData fills
     * it with four built-in entries when it is empty.
     */
    private List<Makeups> makeupsList = new ArrayList<>();
    /**
     * Category-mode items keyed by category id; item ids repeat across categories, so every lookup
     * picks the entry by key first and then matches the id.
     */
    private Map<Integer, List<Makeups>> categoryMap = new HashMap<>();

    private ExposureScrollListener makeupsExposure;
    private ExposureScrollListener categoryExposure;
    /**
     * Exposure ids gathered since the last report, kept free of duplicates by containsEffect and
     * emptied by reportExposures.
     */
    private List<CameraEffectTypeId> exposedMakeupIds = new ArrayList<>();
    private List<CameraEffectTypeId> exposedCategoryIds = new ArrayList<>();

    /**
     * Category ids in tab order, so tab position i maps to tabIds.get(i); filled in onCreateView
     * from an int array read next to the tab names.
     */
    private List<Integer> tabIds;
    /**
     * -102 selects the first flat item and a positive id selects by id; the value waits here until
     * makeupsAdapter exists.
     */
    private int pendingSelection;  //当前选中的妆容效果Id
    /**
     * One instance reused for every listener call, so each call mutates and resends the same
     * object; it is created lazily wherever it is first needed.
     */
    private EffectInfo pendingState;  //新效果参数

    //当前选择的
    private int selectedCategory = 1;
    /**
     * Last seek value; onProgressChanged forwards a user change only when the new progress differs
     * from it.
     */
    private float seekProgress;
    /**
     * -1 means no flat item is selected; scrollToSelection treats -1 as index 0 when jumping.
     */
    private int makeupsPosition = -1;   //当前选择的妆容效果
    private int categoryPosition = -1;   //当前分类中选择的位置
    /**
     * The Makeups last delivered by onResult; selectMakeup matches list items against its id.
     */
    private Makeups selectedMakeup;  //选中的新效果
    /**
     * Lets bindData switch to the first tab's data only once.
     */
    private boolean categoryInitialized = false;  //是否已用默认数据刷新过第一个tab

    /**
     * Clears isOpen and isSelected on every item of both modes, then rebinds so the adapters show
     * nothing selected; applyToggle calls it when the effect is switched off.
     */
    private void resetSelection() {
        if (!makeupsList.isEmpty()) {
            for (Makeups m : makeupsList) {
                m.isOpen = false;
                m.isSelected = false;
            }
        }

        if (categoryMap != null) {
            for (Map.Entry<Integer, List<Makeups>> entry : categoryMap.entrySet()) {
                if (entry.getValue() != null) {
                    for (Makeups m : entry.getValue()) {
                        m.isOpen = false;
                        m.isSelected = false;
                    }
                }

            }
        }
        bindData(makeupsList, categoryMap);
    }


    /**
     * Resolves both paths canonically, so dot segments and links are applied before the prefix
     * test; for outPath /d/m and entry ../x.txt the file resolves to /d/x.txt, which fails the
     * test and throws. extractPackage catches the throw and skips that entry.
     */
    private void validateZipEntry(File file, String dstPath) throws Exception {
        String dstDirectoryPath = new File(dstPath).getCanonicalPath();
        String zippedFilePath = file.getCanonicalPath();
        if (!zippedFilePath.startsWith(dstDirectoryPath)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", zippedFilePath));
        }
    }

    /**
     * Attaches each exposure listener only to a visible recycler, removing it first so repeated
     * calls never add it twice, and detaches it from a hidden one; updateViewState calls this
     * after every mode switch. Each listener is built once and reused.
     */
    private void updateExposure() {
        //曝光
        if (makeupsExposure == null)
            makeupsExposure = new ExposureScrollListener(1.0f, (p, v) -> recordMakeupExposure(p, v));

        if (makeupsRecycler != null && makeupsRecycler.getVisibility() == View.VISIBLE) {
            makeupsRecycler.removeOnScrollListener(makeupsExposure);
            makeupsRecycler.addOnScrollListener(makeupsExposure);
            postMakeupExposure(100);
        } else if (makeupsRecycler != null) {
            makeupsRecycler.removeOnScrollListener(makeupsExposure);
        }

        if (categoryExposure == null)
            categoryExposure = new ExposureScrollListener(1.0f, (p, v) -> recordCategoryExposure(p, v));

        if (categoryRecycler != null && categoryRecycler.getVisibility() == View.VISIBLE) {
            categoryRecycler.removeOnScrollListener(categoryExposure);
            categoryRecycler.addOnScrollListener(categoryExposure);
            postCategoryExposure(100);
        } else if (categoryRecycler != null) {
            categoryRecycler.removeOnScrollListener(categoryExposure);
        }
    }

    /**
     * Matches on both item_id and item_type, so id 13 seen with type 3 and with type 0 counts as
     * two entries; a null list or id gives false.
     */
    private boolean containsEffect(List<CameraEffectTypeId> list, CameraEffectTypeId id) {
        if (list == null || id == null)
            return false;

        for (CameraEffectTypeId effect : list) {
            if ((effect != null && TextUtils.equals(id.item_id, effect.item_id)) && TextUtils.equals(id.item_type, effect.item_type)) {
                return true;
            }
        }
        return false;
    }

    //打开，关闭效果
    private void applyToggle(boolean open) {
        // makeupSwitch 1 means open and 2 means close; a close also resets the id to -1. The setting
        // is saved at the end whether or not a listener is set.
        if (listener != null) {
            if (pendingState == null)
                pendingState = new EffectInfo();
            pendingState.page = UIEditorPage.MAKEUPS;
            pendingState.makeupSwitch = open ? 1 : 2;
            pendingState.id = open ? pendingState.id : -1;  //当前选中值
            listener.onEffectSelected(pendingState);
        }

        // Opening shows the seek bar only in category mode for a selected type 1 item with a
        // non-empty path, then syncSelection copies saved flags back onto the items.
        if (open) {  //打开
            setSeekVisible((!flatMode && selectedMakeup != null && selectedMakeup.type == 1 && selectedMakeup.isSelected && !TextUtils.isEmpty(selectedMakeup.path)));

            syncSelection();
        } else { //关闭
            makeupsPosition = -1;
            categoryPosition = -1;
            // Closing forgets both positions and clears every item flag through resetSelection;
            // seekBar is used here without a null check, so this branch needs onCreateView to have
            // found it.
            seekBar.setVisibility(View.INVISIBLE);

            resetSelection();
        }
        saveToggleState(open);  //保存状态
    }

    /**
     * Runs one exposure check on the visible category list; while no id has been recorded it
     * reposts itself with retry minus one. Started at 100 it runs at most 101 times, 50 ms apart,
     * about five seconds, which covers the time before items are laid out.
     */
    private void dispatchCategoryExposure(int retry) {
        if (categoryRecycler != null && categoryRecycler.getVisibility() == View.VISIBLE && categoryExposure != null) {
            categoryExposure.checkExposure(categoryRecycler);
            if ((exposedCategoryIds == null || exposedCategoryIds.isEmpty()) && retry > 0)
                postCategoryExposure(retry - 1);
        }
    }

    /**
     * Same retry loop for the flat list, stopping once exposedMakeupIds holds an id or retry
     * reaches 0.
     */
    private void dispatchMakeupExposure(int retry) {
        if (makeupsRecycler != null && makeupsRecycler.getVisibility() == View.VISIBLE && makeupsExposure != null) {
            makeupsExposure.checkExposure(makeupsRecycler);
            if ((exposedMakeupIds == null || exposedMakeupIds.isEmpty()) && retry > 0)
                postMakeupExposure(retry - 1);
        }
    }

    /**
     * Ignores the click unless isPageActive reports true, then dismisses the whole dialog.
     */
    private void onCloseClick(View v) {
        if (!isPageActive())
            return;

        dismiss();
    }

    /**
     * When run from the lambda posted by scrollToSelection, categoryPosition has already been set
     * to pos.
     */
    private void smoothScrollCategory(int pos) {
        categoryLayoutManager.scrollToCenter(categoryRecycler, new RecyclerView.State(), Math.max(categoryPosition, pos), categoryPosition);
    }

    /**
     * Persists whether makeups are applied; isMakeupEnabled reads the same preference back.
     */
    public void saveToggleState(boolean open) {
        AppPreferences.getInstance().setMakeupsEnabled(open);
    }

    private void smoothScrollMakeups(int pos) {
        makeupsLayoutManager.scrollToCenter(makeupsRecycler, new RecyclerView.State(), Math.max(makeupsPosition, pos), makeupsPosition);
    }

    /**
     * Extracts into a folder named after the item's md5 under the storage dir, so an existing
     * folder is reused without unzipping again. A non-empty result path is copied to the item
     * together with downStatus 3. Runs on the executor started by downloadMakeup.
     */
    private void unzipMakeup(Makeups data) {
        String unzipPath = PasterStorage.lannetroDir + "makeupsUnzip" + File.separator + data.md5;
        MakeupsDownloadStatus downStatus = MakeupsDownloadStatus.getNewInstance(data.id);
        Log.e("Makeups", "UnZipFolder local makeups");
        MakeupsDownloadStatus extractPackage = extractPackage(data.resourceUrl, unzipPath, downStatus);
        if (!TextUtils.isEmpty(extractPackage.getPath())) {
            data.path = extractPackage.getPath();
            data.downStatus = 3;
        }
    }

    /**
     * Builds placeholder data only for collections that are empty: four flat items with ids 1 to 4
     * and type 2, and categories keyed 1 to 7 holding type 1 items. Each new item is merged with a
     * matching entry saved in pendingState so a restored choice survives, then handed to its
     * adapter.
     */
    private void initDefaultData() {
        if (makeupsList == null || makeupsList.isEmpty()) {
            String imgs[] = new String[]{"breath.png", "sweet.jpg", "tears.jpg", "warm.jpg"};
            String names[] = new String[]{"Breath", "Sweet", "Tears", "Warm"};

            for (int i = 0; i < 4; i++) {
                int id = i + 1;
                Makeups data = new Makeups();
                data.title = names[i];
                data.androidCover = "file:///android_asset/camera_record_makeups/" + imgs[i];
                data.resourceUrl = "";
                if (i != 3)
                    data.md5 = "";
                data.id = id;
                // Each flat default uses its id as its category, so Warm is id 4 in category 4.
                data.category = id;
                data.type = 2;

                makeupsList.add(data);
            }

            for (Makeups item : makeupsList) {
                downloadMakeup(item);
                //更新当前已选择
                if (pendingState != null && pendingState.makeups != null && item.id == pendingState.makeups.id) {
                    pendingState.makeups.allUpdate = true;
                    item.updateData(pendingState.makeups);
                }
            }

            if (makeupsAdapter != null)
                makeupsAdapter.setMakeups(makeupsList);
        }

        if (categoryMap == null || categoryMap.isEmpty()) {
            // Category 1 alone gets the extra NM-01 item with id 1 before the ten generated ones,
            // so it holds 11 items and the others 10.
            for (int i = 1; i < 8; i++) {
                List<Makeups> list = new ArrayList<>();
                if (i == 1) {
                    Makeups data = new Makeups();
                    data.title = "NM-01";
                    data.androidCover = "file:///android_asset/camera_record_makeups/lipstick.jpg";
                    data.resourceUrl = "";
                    data.md5 = "";
                    data.id = i;
                    data.category = i;
                    data.type = 1;
                    data.effectValue = 50;

                    list.add(data);
                }
                fillCategory(list, i);

                categoryMap.put(i, list);
            }

            for (Map.Entry<Integer, List<Makeups>> entry : categoryMap.entrySet()) {
                if (entry.getValue() != null) {
                    for (Makeups data : entry.getValue()) {
                        downloadMakeup(data);
                        //更新当前已选择
                        if (pendingState != null && pendingState.makeupsMap != null && pendingState.makeupsMap.containsKey(entry.getKey())) {
                            Makeups s = pendingState.makeupsMap.get(entry.getKey());
                            if (s != null && s.id == data.id) {
                                s.allUpdate = true;
                                data.updateData(s);
                            }
                        }

                    }
                }
            }

            // Shows the current category, falling back to the first tab's category and then to an
            // empty list when selectedCategory has no entry.
            if (categoryAdapter != null && tabIds != null) {
                List<Makeups> commons;
                if (categoryMap.containsKey(selectedCategory)) {
                    commons = categoryMap.get(selectedCategory);
                } else {
                    if (tabIds != null && tabIds.size() > 0)
                        commons = categoryMap.get(tabIds.get(0));
                    else
                        commons = new ArrayList<>();
                }

                categoryAdapter.setMakeups(commons);
            }
        }
    }

    /**
     * Skips items already selected, since a click on them deselects; otherwise sends one click
     * event whose item_type is 0 for flat items (type 2) and the category for the rest, e.g. id 13
     * in category 3 gives item_id 13 and item_type 3.
     */
    private void reportMakeupClick(Makeups makeups) {
        if (makeups == null)
            return;

        if (makeups.isSelected) {
            return;
        }

        Event1Min eventBuild = StatisticsManager.getInstance().createEventWithPlayerDetail(100279, null);
        eventBuild.item_id = "" + makeups.id;
        eventBuild.item_type = "" + (makeups.type == 2 ? 0 : makeups.category);
        StatisticsManager.getInstance().sendOrQueue(eventBuild, false);
    }

    /**
     * Sends one exposure event per recorded id, then empties the fragment's own list in place so
     * the next period starts fresh.
     */
    private void reportExposures(List<CameraEffectTypeId> list) {
        if (list == null || list.isEmpty())
            return;

        for (CameraEffectTypeId data : list) {
            Event1Min eventBuild = StatisticsManager.getInstance().createEventWithPlayerDetail(100278, null);
            eventBuild.item_type = data.item_type;
            eventBuild.item_id = data.item_id;
            StatisticsManager.getInstance().sendOrQueue(eventBuild, true);
        }

        list.clear();
    }

    //美妆模式切换
    private void onToggleClick(View v) {
        // Flipping and persisting the mode first lets updateViewState pick the new views; the
        // listener then gets makeupSwitch 3 on the shared pendingState.
        flatMode = !flatMode;
        AppPreferences.getInstance().setMakeupsState(flatMode ? 2 : 1);
        updateViewState();

        if (listener != null) {
            if (pendingState == null)
                pendingState = new EffectInfo();
            pendingState.page = UIEditorPage.MAKEUPS;
            pendingState.makeupSwitch = 3;
            listener.onEffectSelected(pendingState);
        }
    }

    public static MakeupsFragment newInstance() {
        MakeupsFragment fragment = new MakeupsFragment();
        new Bundle();
        return fragment;
    }

    /**
     * Flips the button's selected state and passes the new state to applyToggle, so each press
     * switches the effect and stores it.
     */
    private void onSelectClick(View v) {
        v.setSelected(!v.isSelected());
        applyToggle(v.isSelected());
    }

    /**
     * Applies a click on selectedMakeup: type 1 within the current category, type 2 on the flat
     * list. The matching item's isSelected and isOpen flip and every other item in that list is
     * cleared, so a second click on the same item deselects it; a clone goes into pendingState and
     * adapters, scroll and listener are updated. isForce true returns at once and changes nothing,
     * which the confirm prompt's cancel path uses.
     */
    private void selectMakeup(int type, int itemPos, boolean isForce) {
        if (isForce)
            return;

        List<Makeups> temp;
        switch (type) {
            case 1:

                if (categoryMap == null || selectedMakeup == null)
                    break;

                outerloop:
                {
                    // Only the entry for selectedCategory is walked; the labelled block ends the
                    // search after it.
                    for (Map.Entry<Integer, List<Makeups>> entry : categoryMap.entrySet()) {
                        if (entry.getKey() != selectedCategory)
                            continue;

                        for (Makeups makeups : entry.getValue()) {
                            if (selectedMakeup.id != makeups.id) {
                                makeups.isSelected = false;
                                makeups.isOpen = false;
                                continue;
                            }

                            makeups.isAllOpen = true;
                            makeups.isSelected = !makeups.isSelected;
                            makeups.isOpen = !makeups.isOpen;

                            if (pendingState == null)
                                pendingState = new EffectInfo();
                            pendingState.makeupSwitch = 0;
                            if (pendingState.makeupsMap == null)
                                pendingState.makeupsMap = new HashMap<>();
                            // Stored under the item's category, replacing any earlier choice
                            // there, so each category keeps at most one saved item.
                            pendingState.makeupsMap.put(makeups.category, selectedMakeup.clone());
                            pendingState.page = UIEditorPage.MAKEUPS;
                            pendingState.selectedIndex = itemPos;
                            pendingState.logMakeupId = selectedMakeup.id;

                            // After a select the item's id and position become current; after a
                            // deselect id 0 and position -1 are stored, e.g. clicking the selected
                            // item at position 2 again gives id 0 and categoryPosition -1.
                            if (makeups.isAllOpen && makeups.isSelected) {
                                pendingState.id = selectedMakeup.id;  //当前选中值
                                categoryPosition = itemPos;
                            } else {
                                pendingState.id = 0;
                                categoryPosition = -1;
                            }

                            setSeekVisible((makeups.isSelected && !TextUtils.isEmpty(makeups.path)));

                            if (makeups.isSelected && !TextUtils.isEmpty(makeups.path))
                                applySeekValue(makeups.effectValue);
                        }
                        break outerloop;
                    }
                }
                break;
            case 2:
                temp = makeupsList;
                if (temp != null && selectedMakeup != null) {
                    for (Makeups makeups : temp) {
                        if (selectedMakeup.id != makeups.id) {
                            makeups.isSelected = false;
                            makeups.isOpen = false;
                            continue;
                        }

                        makeups.isAllOpen = true;
                        makeups.isSelected = !makeups.isSelected;
                        makeups.isOpen = !makeups.isOpen;

                        if (pendingState == null)
                            pendingState = new EffectInfo();
                        pendingState.makeupSwitch = 0;
                        // Flat mode keeps its single saved item in pendingState.makeups instead of
                        // the per-category map.
                        pendingState.makeups = selectedMakeup.clone();
                        pendingState.page = UIEditorPage.MAKEUPS;
                        pendingState.selectedIndex = itemPos;

                        if (makeups.isAllOpen && makeups.isSelected) {
                            pendingState.id = selectedMakeup.id;  //当前选中值
                            makeupsPosition = itemPos;
                        } else {
                            pendingState.id = 0;
                            makeupsPosition = -1;
                        }
                    }
                }
                break;
        }


        //刷新
        if (makeupsAdapter != null && makeupsList != null)
            makeupsAdapter.setMakeups(makeupsList);

        if (categoryAdapter != null && categoryMap != null && categoryMap.containsKey(selectedCategory) && categoryMap.get(selectedCategory) != null)
            categoryAdapter.setMakeups(categoryMap.get(selectedCategory));

        // Type 2 scrolls by makeupsPosition and type 1 by categoryPosition; a -1 from a deselect
        // makes the list jump to index 0.
        scrollToSelection(type, type == 2 ? makeupsPosition : categoryPosition);

        if (listener != null) {
            if (pendingState == null)
                pendingState = new EffectInfo();

            if (selectedMakeup.isSelected && selectButton != null)
                selectButton.setSelected(true);

            // Selecting an item while the stored switch is off turns the effect on first, which
            // sends its own listener update.
            if (selectedMakeup.isSelected && !isMakeupEnabled()) {
                applyToggle(true);
            }

            // Clears the flags of the mode not on screen, so only one mode holds a selection when
            // the listener receives pendingState.
            if (flatMode) {
                if (categoryMap != null) {
                    for (Map.Entry<Integer, List<Makeups>> entry : categoryMap.entrySet()) {
                        if (entry.getValue() != null) {
                            for (Makeups d : entry.getValue()) {
                                d.isSelected = false;
                                d.isOpen = false;
                            }
                        }

                    }
                }
            } else {
                if (makeupsList != null) {
                    for (Makeups m : makeupsList) {
                        m.isSelected = false;
                        m.isOpen = false;
                    }
                }
            }
            pendingState.page = UIEditorPage.MAKEUPS;
            listener.onEffectSelected(pendingState);
        }
    }

    /**
     * Copies saved open/selected flags from pendingState back onto matching items, the single flat
     * choice and at most one item per category, then rebinds; applyToggle uses it when the effect
     * is switched back on.
     */
    private void syncSelection() {
        if (!makeupsList.isEmpty()) {
            outerloop:
            {
                for (Makeups item : makeupsList) {
                    // A saved flat item counts only while it is still marked selected.
                    if (pendingState != null && (pendingState.makeups != null && item.id == pendingState.makeups.id) && pendingState.makeups.isSelected) {
                        item.isOpen = pendingState.makeups.isOpen;
                        item.isSelected = pendingState.makeups.isSelected;
                        break outerloop;
                    }
                }
            }
        }

        if (categoryMap != null) {
            for (Map.Entry<Integer, List<Makeups>> entry : categoryMap.entrySet()) {
                if (entry.getValue() != null) {
                    for (Makeups item : entry.getValue()) {
                        if (pendingState != null && pendingState.makeupsMap != null && pendingState.makeupsMap.containsKey(item.category))
                        {
                            Makeups s = pendingState.makeupsMap.get(entry.getKey());
                            if (s.id == item.id) {
                                item.isOpen = s.isOpen;
                                item.isSelected = s.isSelected;
                                break;
                            }
                        }
                    }
                }
            }
        }

        bindData(makeupsList, categoryMap);
    }

    /**
     * Flushes both exposure lists; onPause calls it.
     */
    private void reportAllExposures() {
        reportExposures(exposedMakeupIds);
        reportExposures(exposedCategoryIds);
    }

    /**
     * Toggles the value text drawn on the seek bar: shown while the user drags, hidden otherwise.
     */
    private void showSeekText(boolean show) {
        if (seekBar != null)
            seekBar.setIsShowText(show);
    }

    /**
     * First jumps the list to the stored position, or 0 when it is -1, then centers the target
     * through CenterLayoutManager. Centering is posted to the next frame unless MonkeyDetector
     * reports an automated run, where it happens at once. Finally the stored position takes the
     * given value.
     */
    private void scrollToSelection(int type, int position) {
        switch (type) {
            case 2:
                if (makeupsRecycler == null || makeupsAdapter == null || makeupsLayoutManager == null)
                    return;

                // A stored position at or beyond the item count skips the jump but still centers.
                if (makeupsPosition < makeupsAdapter.getItemCount())
                    makeupsRecycler.scrollToPosition(makeupsPosition != -1 ? makeupsPosition : 0);

                if (!MonkeyDetector.isUserMonkey())
                    makeupsRecycler.post(() -> smoothScrollMakeups(position));
                else
                    makeupsLayoutManager.scrollToCenter(makeupsRecycler, new RecyclerView.State(), Math.max(makeupsPosition, position), makeupsPosition);

                if (makeupsPosition != position)
                    makeupsPosition = position;
                break;
            case 1:
                if (categoryRecycler == null || categoryAdapter == null || categoryLayoutManager == null)
                    return;

                if (categoryPosition < categoryAdapter.getItemCount())
                    categoryRecycler.scrollToPosition(categoryPosition != -1 ? categoryPosition : 0);

                if (!MonkeyDetector.isUserMonkey())
                    categoryRecycler.post(() -> smoothScrollCategory(position));
                else
                    categoryLayoutManager.scrollToCenter(categoryRecycler, new RecyclerView.State(), Math.max(categoryPosition, position), categoryPosition);

                if (categoryPosition != position)
                    categoryPosition = position;

                break;
        }
    }

    /**
     * Maps the tab position to a category id through tabIds and shows that category's list. The
     * first item with isAllOpen and isSelected becomes categoryPosition, its id is sent with
     * makeupSwitch 4, and its value loads into the seek bar if it has a path; with no such item
     * the position ends at -1 and the seek bar hides.
     */
    private void onTabChanged(TabLayout.Tab tab) {
        if (tab == null || tabIds == null || tab.getPosition() >= tabIds.size())
            return;

        boolean enableSeek = false;
        selectedCategory = tabIds.get(tab.getPosition());
        // Before onCreateView creates categoryAdapter, only selectedCategory changes and exposure
        // checks are requested.
        if (categoryAdapter != null && categoryMap.containsKey(selectedCategory)) {
            List<Makeups> makeups = categoryMap.get(selectedCategory);
            if (makeups == null)
                return;

            for (int i = 0; i < makeups.size(); i++) {
                Makeups item = makeups.get(i);
                if (item != null) {
                    if (item.isAllOpen && item.isSelected) {
                        categoryPosition = i;
                        enableSeek = !TextUtils.isEmpty(item.path);

                        if (pendingState != null) {
                            pendingState.id = item.id;
                            pendingState.makeupSwitch = 4;
                            if (listener != null)
                                listener.onEffectSelected(pendingState);
                        }

                        if (enableSeek)
                            applySeekValue(item.effectValue);
                        break;
                    } else
                        categoryPosition = -1;
                }
            }
            setSeekVisible(enableSeek);  //设置进度条
            categoryAdapter.setMakeups(makeups);
            scrollToSelection(1, categoryPosition);
        }
        refreshExposure();
    }

    /**
     * Reports the click before selectMakeup flips isSelected, because reportMakeupClick skips
     * items that are already selected.
     */
    private void applySelection(int type, int position) {
        reportMakeupClick(selectedMakeup);
        selectMakeup(type, position, false);
    }

    /**
     * Extraction starts only for items with a resourceUrl and runs on the default executor, so the
     * item's path and downStatus change later, off the UI thread.
     */
    private void downloadMakeup(Makeups data) {
        if (!TextUtils.isEmpty(data.resourceUrl))
            AppExecutors.getInstance().getDefaultExecutor().execute(() -> unzipMakeup(data));
    }

    /**
     * The seek bar shows only in category mode for a selected type 1 item with a path. Flat mode
     * shows makeupsRecycler and hides the tabs and category list, category mode the reverse, and
     * the exposure listeners follow whichever lists are visible.
     */
    private void updateViewState() {
        boolean showItems = !flatMode && (selectedMakeup != null && selectedMakeup.type == 1 && selectedMakeup.isSelected && !TextUtils.isEmpty(selectedMakeup.path));

        setSeekVisible(showItems);
        titleText.setText(flatMode ? 2131886867 : 2131887143);
        toggleButton.setText(!flatMode ? 2131887518 : 2131887143);
        toggleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, flatMode ? 2131689650 : 2131689651, 0, 0);

        makeupsRecycler.setVisibility(flatMode ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(flatMode ? View.GONE : View.VISIBLE);
        categoryRecycler.setVisibility(flatMode ? View.GONE : View.VISIBLE);

        updateExposure();
    }

    /**
     * INVISIBLE rather than GONE keeps the seek bar's space in the layout.
     */
    private void setSeekVisible(boolean show) {
        if (seekBar != null)
            seekBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebuilds the trimmed tab text as a span so the selected tab reads bold and the others
     * normal.
     */
    private void updateTabStyle(TabLayout.Tab tab) {
        if (tab != null && tab.getText() != null) {
            if (tab.isSelected()) {
                String formated = tab.getText().toString().trim();
                SpannableString ss = new SpannableString(formated);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, formated.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tab.setText(ss);
            } else {
                String formated = tab.getText().toString().trim();
                SpannableString ss = new SpannableString(formated);
                ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, formated.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tab.setText(ss);
            }
        }
    }

    /**
     * Adds ten type 1 items with ids category+10 to category+19 and value 50, so category 3 gets
     * ids 13 to 22; ids overlap between neighbouring categories.
     */
    private void fillCategory(List<Makeups> list, int category) {
        for (int i = category + 10; i < category + 20; i++) {
            Makeups data = new Makeups();
            data.title = "";
            data.id = i;
            data.category = category;
            data.type = 1;
            data.effectValue = 50;

            list.add(data);
        }
    }

    /**
     * Called by the exposure listener for a visible position; records the item's id and type (0
     * for flat items, else the category) once per report period.
     */
    private void recordCategoryExposure(int position, View child) {
        if (categoryAdapter != null && child != null && categoryRecycler != null && categoryRecycler.getVisibility() == View.VISIBLE) {
            Makeups data = categoryAdapter.getMakeup(position);
            if (data == null)
                return;

            CameraEffectTypeId id = new CameraEffectTypeId();
            id.item_id = "" + data.id;
            id.item_type = "" + (data.type == 2 ? 0 : data.category);
            if (!containsEffect(exposedCategoryIds, id))
                exposedCategoryIds.add(id);
        }
    }

    /**
     * Flat-list counterpart of recordCategoryExposure, filling exposedMakeupIds.
     */
    private void recordMakeupExposure(int position, View child) {
        if (makeupsAdapter != null && child != null && makeupsRecycler != null && makeupsRecycler.getVisibility() == View.VISIBLE) {
            Makeups data = makeupsAdapter.getMakeup(position);
            if (data == null)
                return;

            CameraEffectTypeId id = new CameraEffectTypeId();
            id.item_id = "" + data.id;
            id.item_type = "" + (data.type == 2 ? 0 : data.category);
            if (!containsEffect(exposedMakeupIds, id))
                exposedMakeupIds.add(id);
        }
    }

    /**
     * Restarts the retry loop, with 100 retries, for each list that is visible.
     */
    private void refreshExposure() {
        if (makeupsRecycler != null && makeupsRecycler.getVisibility() == View.VISIBLE)
            postMakeupExposure(100);

        if (categoryRecycler != null && categoryRecycler.getVisibility() == View.VISIBLE)
            postCategoryExposure(100);
    }

    /**
     * A negative retry count ends the loop; each check runs 50 ms after posting.
     */
    private void postCategoryExposure(int retry) {
        if (categoryRecycler != null && retry >= 0) {
            categoryRecycler.postDelayed(() -> dispatchCategoryExposure(retry), 50);
        }
    }

    private void postMakeupExposure(int retry) {
        if (makeupsRecycler != null && retry >= 0) {
            makeupsRecycler.postDelayed(() -> dispatchMakeupExposure(retry), 50);
        }
    }

    /**
     * Order matters: the seek bar is found before onSelectClick, whose applyToggle uses it, and
     * updateViewState runs only after every view it touches is set. Selecting the first tab runs
     * onTabChanged before categoryAdapter exists. bindData and setPendingSelection come last so
     * data and a deferred selection reach the new adapters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater cloneInflater = LayoutInflater.from(getActivity());
        View view = cloneInflater.inflate(2131558555, container, false);
        makeupsRecycler = view.findViewById(R.id.rv_makeups);
        titleText = view.findViewById(R.id.tv_title);
        toggleButton = view.findViewById(R.id.btn_vertical_toggle);
        tabLayout = view.findViewById(R.id.tab_categories);
        categoryRecycler = view.findViewById(R.id.rv_commons);

        toggleButton.setOnClickListener(v -> onToggleClick(v));

        View closeButton = view.findViewById(R.id.iv_pop_close);
        //Recycler view
        makeupsLayoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        makeupsRecycler.setLayoutManager(makeupsLayoutManager);
        makeupsRecycler.setHasFixedSize(true);
        makeupsAdapter = new MakeupAdapter(getContext(), makeupsList);
        makeupsAdapter.setListener(this);
        makeupsRecycler.setAdapter(makeupsAdapter);
        // Change animations are off so notifyItemChanged redraws an item in place without a
        // cross-fade.
        if (makeupsRecycler.getItemAnimator() != null)
            ((SimpleItemAnimator) makeupsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        //Tab data
        int[] tabs = getResources().getIntArray(2130903042);
        // tabIds and the tab names come from two parallel arrays; a tab position with no id makes
        // onTabChanged return early.
        tabIds = new ArrayList<>();
        for (int id : tabs)
            tabIds.add(id);
        String[] tabNames = getResources().getStringArray(2130903043);
        for (String name : tabNames) {
            tabLayout.addTab(tabLayout.newTab().setText(name));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab);
                onTabChanged(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateTabStyle(tab);
                onTabChanged(tab);
            }
        });
        if (tabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null)
                tab.select();
        }

        //Category view
        categoryLayoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setHasFixedSize(true);
        categoryAdapter = new CoverAdapter(getContext());
        categoryAdapter.setListener(this);
        categoryRecycler.setAdapter(categoryAdapter);
        if (categoryRecycler.getItemAnimator() != null)
            ((SimpleItemAnimator) categoryRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        //Seek
        seekBar = view.findViewById(R.id.progress_float);
        showSeekText(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags while pageValues and listener exist are forwarded; setProgress
                // calls made by applySeekProgress are ignored here.
                if (pageValues != null && listener != null && fromUser) {
                    // Equal values are skipped, so repeated callbacks for the same progress send
                    // nothing.
                    if (seekProgress != progress) {
                        seekProgress = progress;
                        showSeekText(true);
                        applySeekProgress(true, seekProgress);
                    }

                    // 2秒后隐藏进度文字
                    MakeupsFragment.this.seekBar.postDelayed(this::hideSeekText, 2000);
                }
            }

            private void hideSeekText() {
                showSeekText(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //Buttons
        closeButton.setOnClickListener(v -> onCloseClick(v));
        selectButton = view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener((v) -> onSelectClick(v));
        // Flips the button once at creation and runs applyToggle with that state, which also
        // stores it in preferences.
        onSelectClick(selectButton);

        updateViewState();

        //赋值数据
        bindData(makeupsList, categoryMap);
        setPendingSelection(pendingSelection);

        return view;
    }

    /**
     * Drops listeners and view references so the adapters, recyclers, seek bar and dialog stop
     * pointing back at this fragment; onDestroyView runs the same steps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (selectButton != null) {
            selectButton.setOnClickListener(null);
            selectButton = null;
        }

        if (dialog != null) {
            dialog.setTouchListener(null);
            dialog = null;
        }

        if (makeupsAdapter != null) {
            makeupsAdapter.setListener(null);
            makeupsAdapter = null;
        }

        if (categoryAdapter != null) {
            categoryAdapter.setListener(null);
            categoryAdapter = null;
        }

        if (makeupsRecycler != null) {
            makeupsRecycler.setAdapter(null);
            makeupsRecycler = null;
        }

        if (categoryRecycler != null) {
            categoryRecycler.setAdapter(null);
            categoryRecycler = null;
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBar = null;
        }
    }

    /**
     * Same release as onDestroy; running both is harmless because every step checks for null first.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (selectButton != null) {
            selectButton.setOnClickListener(null);
            selectButton = null;
        }

        if (dialog != null) {
            dialog.setTouchListener(null);
            dialog = null;
        }

        if (makeupsAdapter != null) {
            makeupsAdapter.setListener(null);
            makeupsAdapter = null;
        }

        if (categoryAdapter != null) {
            categoryAdapter.setListener(null);
            categoryAdapter = null;
        }

        if (makeupsRecycler != null) {
            makeupsRecycler.setAdapter(null);
            makeupsRecycler = null;
        }

        if (categoryRecycler != null) {
            categoryRecycler.setAdapter(null);
            categoryRecycler = null;
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBar = null;
        }
    }

    /**
     * Leaving the page flushes the exposures collected so far; onResume restarts the checks.
     */
    @Override
    public void onPause() {
        super.onPause();
        reportAllExposures();
    }

    /**
     * -102 selects the first flat item and a positive id selects by id; other values select
     * nothing. Before the adapter exists the id is only stored for onCreateView to apply; once
     * applied it resets to 0.
     */
    public void setPendingSelection(int id) {
        this.pendingSelection = id;
        if (makeupsAdapter != null) {
            if (id == -102) {
                makeupsAdapter.selectItem(0);
            } else if (id > 0) {
                makeupsAdapter.selectById(id);
            }
            this.pendingSelection = 0;
        }
    }

    /**
     * Copies info into the shared pendingState and marks matching items from it. Flat mode finds
     * the saved item by id, takes its index as makeupsPosition when it is open and selected, and
     * scrolls there. Category mode merges each category's saved item, moves selectedCategory to
     * the one whose id equals pendingState.id, and selects that tab, 100 ms later unless an
     * automated run is detected.
     */
    public void restoreState(EffectInfo info) {
        if (pendingState == null) {
            pendingState = new EffectInfo();
            pendingState.page = UIEditorPage.MAKEUPS;
        }
        pendingState.copyFrom(info);

        //更新选中值
        if (flatMode) {
            if (makeupsList != null && pendingState.makeups != null) {
                for (int i = 0; i < makeupsList.size(); i++) {
                    if (makeupsList.get(i).id == pendingState.makeups.id) {
                        if (pendingState.makeups.isAllOpen && pendingState.makeups.isSelected) {
                            makeupsPosition = i;
                            pendingState.id = pendingState.makeups.id;
                        } else
                            makeupsPosition = -1;

                        makeupsList.get(i).updateData(pendingState.makeups);
                        break;
                    }
                }
            }

            if (makeupsAdapter != null) {
                makeupsAdapter.setMakeups(makeupsList);
                if (makeupsPosition >= 0)
                    scrollToSelection(2, makeupsPosition);
            }
        } else {

            if (categoryMap != null && pendingState.makeupsMap != null) {

                for (Map.Entry<Integer, List<Makeups>> entry : categoryMap.entrySet()) {
                    if (entry.getValue() != null) {
                        Makeups s = pendingState.makeupsMap.get(entry.getKey());
                        if (s != null) {
                            for (int i = 0; i < entry.getValue().size(); i++) {
                                Makeups data = entry.getValue().get(i);
                                if (s.id == data.id) {
                                    data.updateData(s);

                                    // If several categories hold a saved item with
                                    // pendingState.id, the one visited last sets selectedCategory.
                                    if (pendingState.id == data.id)
                                        selectedCategory = data.category;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (tabLayout != null && !tabIds.isEmpty()) {
                    for (int i = 0; i < tabIds.size(); i++) {
                        if (tabIds.get(i) == selectedCategory) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            if (tab != null) {
                                // Selecting the tab fires onTabChanged, which loads that
                                // category's list and seek value.
                                if (!MonkeyDetector.isUserMonkey())
                                    tabLayout.postDelayed(() -> selectTab(tab), 100);
                                else
                                    tab.select();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    private static void selectTab(TabLayout.Tab tab) {
        tab.select();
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
    public void onResume() {
        super.onResume();
        // Reapplies the dialog's window style each time the page returns, then restarts exposure
        // checks.
        if (dialog != null)
            dialog.applyWindowStyle();
        refreshExposure();
    }

    /**
     * 背景点击，阻断事件
     */
    public void setDialogListener(TouchOutsideListener listener) {
        // Before onCreateDialog the listener is kept in dialogListener and attached once the
        // dialog is built.
        if (dialog != null)
            dialog.setTouchListener(listener);
        else
            dialogListener = listener;
    }

    /**
     * 数据绑定
     */
    public void bindData(List<Makeups> list, Map<Integer, List<Makeups>> map) {
        // Stores new data for the current mode and updates its adapter and seek bar, then restores
        // saved state and restarts exposure checks. Empty input fills defaults through
        // initDefaultData instead and returns before restoreState runs.
        if (flatMode) {
            if (list == null || list.isEmpty()) {
                initDefaultData();
                return;
            }

            this.makeupsList = list;
            if (makeupsAdapter != null)
                makeupsAdapter.setMakeups(list);
        } else {
            if ( map == null || map.isEmpty()) {
                // Computed before initDefaultData: true only when categoryMap already has data and
                // tab 0 was never refreshed; categoryInitialized makes that refresh happen at most
                // once.
                boolean firstUpdate = !categoryInitialized && categoryMap != null && !categoryMap.isEmpty();  //还未更新过
                initDefaultData();
                //已下载完成，并切换对应视图
                if (firstUpdate) {
                    if (tabLayout != null && tabLayout.getTabCount() > 0 && tabLayout.getSelectedTabPosition() == 0) {
                        categoryInitialized = true;
                        onTabChanged(tabLayout.getTabAt(0));
                    }
                }
                return;
            }

            this.categoryMap = map;
            // Same fallback as initDefaultData: selectedCategory's list, else the first tab's,
            // else an empty list.
            List<Makeups> commons = categoryMap.containsKey(selectedCategory) ? this.categoryMap.get(selectedCategory) : (tabIds != null && tabIds.size() > 0) ? categoryMap.get(tabIds.get(0)) : new ArrayList<>();
            boolean enableSeek = false;
            if (commons != null && !commons.isEmpty()) {
                if (categoryAdapter != null)
                    categoryAdapter.setMakeups(commons);

                // The first selected item with a path sets the seek value; with none the bar
                // hides.
                for (Makeups m : commons) {
                    if (m.isSelected && !TextUtils.isEmpty(m.path)) {
                        enableSeek = true;
                        applySeekValue(m.effectValue);
                        break;
                    }
                }

                setSeekVisible(enableSeek);  //设置进度条
            }
        }
        restoreState(pendingState);
        refreshExposure();
    }

    /**
     * @param isDismiss 为true时通知效果变化，否则只同步进度条
     * @param progress  进度值
     */
    public void applySeekProgress(boolean isDismiss, float progress) {
        // With isDismiss false only the bar moves, with its text hidden, and seekProgress is
        // stored; the selected item below still takes the value.
        if (!isDismiss) {
            if (seekBar != null) {
                seekBar.setIsShowText(false);
                seekBar.setProgress((int) progress);
            }
            seekProgress = progress;
        }

        // Only the selected item of the current category changes; flat-mode items are not touched
        // here.
        if (categoryMap != null && categoryMap.containsKey(selectedCategory) && categoryMap.get(selectedCategory) != null) {
            loop:
            {
                for (Map.Entry<Integer, List<Makeups>> entry : categoryMap.entrySet()) {
                    if (entry.getKey() != selectedCategory)
                        continue;

                    for (int i = 0; i < entry.getValue().size(); i++) {
                        Makeups m = entry.getValue().get(i);
                        if (m.isSelected) {
                            // A value of 0 closes the item while keeping it selected: progress 0
                            // gives isOpen false and effectValue 0, progress 37.8 gives isOpen
                            // true and effectValue 37.
                            m.isOpen = progress > 0;
                            m.effectValue = (int) progress;
                            //更新分类UI
                            if (categoryAdapter != null)
                                categoryAdapter.notifyItemChanged(i);

                            // Only user changes save a clone into makeupsMap and notify the
                            // listener, and the listener only when the item has a path.
                            if (isDismiss) {
                                if (pendingState == null)
                                    pendingState = new EffectInfo();
                                if (pendingState.makeupsMap == null)
                                    pendingState.makeupsMap = new HashMap<>();
                                pendingState.page = UIEditorPage.MAKEUPS;
                                pendingState.makeupsMap.put(selectedCategory, m.clone());

                                if (!TextUtils.isEmpty(m.path)) {
                                    listener.onEffectValueChanged(pendingState, seekProgress);
                                }
                            }
                            break loop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the bar and the current category's selected item to progress without notifying the
     * listener.
     */
    public void applySeekValue(float progress) {
        applySeekProgress(false, progress);
    }

    /**
     * 解压资源包，完成后删除源文件
     */
    public MakeupsDownloadStatus extractPackage(String zipPath, String outPath, MakeupsDownloadStatus status) {
        // An existing output folder counts as already extracted: its path and downStatus 3 come
        // back without reading the archive.
        if (new File(outPath).exists()) {
            status.setPath(outPath);
            status.setDownStatus(3);
            return status;
        }

        ZipInputStream inZip = null;
        try {
            // Entry names are decoded as GBK rather than the ZipInputStream default of UTF-8.
            Charset charset = Charset.forName("GBK");
            InputStream input = zipPath.startsWith("file:///android_asset/")
                    ? VshowApplication.getInstance().getAssets().open(zipPath.substring(22)) : new FileInputStream(zipPath);
            inZip = new ZipInputStream(input, charset);
            while (true) {
                ZipEntry entry = inZip.getNextEntry();
                // Reaching the end of the archive is the only place the success path and status
                // are set.
                if (entry == null) {
                    status.setPath(outPath);
                    status.setDownStatus(3);
                    break;
                }
                String name = entry.getName();
                if (entry.isDirectory()) {
                    // 去掉目录名末尾的分隔符
                    String folderName = name.substring(0, name.length() - 1);
                    File folder = new File(outPath + File.separator + folderName);
                    try {
                        validateZipEntry(folder, outPath);
                    } catch (Exception e) {
                        // An entry resolving outside outPath is skipped and extraction goes on
                        // with the next entry.
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(outPath, name);
                    try {
                        validateZipEntry(file, outPath);
                    } catch (Exception e) {
                        continue;
                    }
                    // Parents are created here since a file entry's directory need not appear as
                    // its own entry first.
                    if (!file.getParentFile().exists())
                        file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        int len;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each loop copies exactly one file.
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                        // Files under __MACOSX are written but never chosen; for the rest, the
                        // last name ending in mp3 becomes the music path and the last .txt the
                        // config path.
                        if (!name.startsWith("__MACOSX")) {
                            if (name.endsWith("mp3"))
                                status.setMusicPath(file.getAbsolutePath());
                            if (name.endsWith(".txt"))
                                status.setConfigpath(file.getAbsolutePath());
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // ZipException is tested first because it is itself an IOException; the status then
            // carries a code, the message and downStatus 6.
            if (e instanceof ZipException)
                status.setFailCode(6001);
            else if (e instanceof IOException)
                status.setFailCode(6005);
            else
                status.setFailCode(6008);
            status.setFailMsg(e.getMessage());
            status.setDownStatus(6);
        } finally {
            try {
                if (inZip != null)
                    inZip.close();
                // The source archive is deleted on success and failure alike, when it exists on
                // disk.
                File zipFile = new File(zipPath);
                if (zipFile.exists())
                    zipFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    //效果更新
    public void updateItem(Makeups data) {
        // Merges new data for an item into the matching item of the collection the current mode
        // shows.
        if (data == null)
            return;

        if (flatMode) {
            if (makeupsList != null) {
                for (int i = 0; i < makeupsList.size(); i++) {
                    Makeups item = makeupsList.get(i);
                    if (item.id == data.id) {
                        // The adapter is told only when downStatus changed; notifyItemChanged just
                        // schedules a rebind, so it sees the data merged on the next line, and the
                        // merge happens either way.
                        if (makeupsAdapter != null && item.downStatus != data.downStatus)
                            makeupsAdapter.notifyItemChanged(i);
                        item.updateData(data);
                        break;
                    }
                }
            }
        } else {
            if (categoryMap != null) {
                loop:
                {
                    for (Map.Entry<Integer, List<Makeups>> entry : categoryMap.entrySet()) {
                        if (entry.getKey() != data.category)
                            continue;

                        for (int i = 0; i < entry.getValue().size(); i++) {
                            Makeups m = entry.getValue().get(i);
                            if (m.id == data.id) {
                                // In category mode the merge happens only when downStatus differs
                                // and categoryAdapter exists; otherwise the item stays as it was.
                                // When the item's category is on screen the seek bar follows its
                                // selected state and value.
                                if (categoryAdapter != null && m.downStatus != data.downStatus ) {
                                    m.updateData(data);
                                    categoryAdapter.notifyItemChanged(i);
                                    if (selectedCategory == data.category) {
                                        boolean enable = (data.isSelected && !TextUtils.isEmpty(data.path));
                                        setSeekVisible(enable);
                                        applySeekValue(data.effectValue);
                                    }
                                }
                                break loop;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 设置状态
     *
     * @param type  点击类型
     * @param position  点击位置
     * @param result  返回的数据
     */
    @Override
    public void onResult(int type, int position, Object result) {
        // Items with neither a resourceUrl nor a path, or clicked offline with no path, only get a
        // network toast (the offline case also a click report). Otherwise, if the mode not on
        // screen already holds a selection, a confirm prompt decides: confirm applies the click,
        // cancel calls selectMakeup with isForce and so changes nothing.
        if (result instanceof Makeups) {
            Makeups effect = (Makeups) result;
            if (TextUtils.isEmpty(effect.resourceUrl) && TextUtils.isEmpty(effect.path)) {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                return;
            }
        }

        selectedMakeup = (Makeups) result;
        //无网络且未下载时提示
        if (!(!NetworkUtils2.isNetworkAvailable(getContext()) && selectedMakeup != null && TextUtils.isEmpty(selectedMakeup.path))) {
            boolean isSelected = false;
            // Flat mode looks for a selection among category items and category mode among flat
            // items.
            if (flatMode) {
                if (categoryMap != null) {
                    outerloop:
                    {
                        for (Map.Entry<Integer, List<Makeups>> entry : categoryMap.entrySet()) {
                            if (entry.getValue() != null) {
                                for (Makeups m : entry.getValue()) {
                                    if (m.isSelected) {
                                        isSelected = true;
                                        break outerloop;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (makeupsList != null) {
                    for (Makeups m : makeupsList) {
                        if (m.isSelected) {
                            isSelected = true;
                            break;
                        }
                    }
                }
            }

            //已选择对象
            if (isSelected) {
                confirmBuilder = new AlertDialogBuilder.Builder();
                AlertDialogBuilder fragment = confirmBuilder
                        .setTitle(getString(2131886868))
                        .setMessage(getString(2131887706))
                        .setNegativeText(getString(com.talriza.chat.net.R.string.no))
                        .setNegativeBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                        .setNegativeTextColor(androidx.core.content.ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.libui_sub_btn2_text_color_selector))
                        .setListener(new DialogListener() {

                            @Override
                            public void onConfirm() {
                                applySelection(type, position);
                            }

                            @Override
                            public void onCancel() {
                                // 点击否
                                selectMakeup(type, position, true);
                            }
                        })
                        .build();
                // confirmBuilder stays set so the back key handler can close this prompt.
                fragment.show(getParentFragmentManager(), "makeups_dialog");
            } else {
                applySelection(type, position);
            }
        } else {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            reportMakeupClick(selectedMakeup);
        }
    }

    /**
     * 阻止返回键，复用dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wraps the window in BackKeyDialog so the back key can close a pending confirm prompt
        // first; a listener given earlier through setDialogListener is attached now. Outside
        // touches never cancel, while setCancelable stays true.
        dialog = new BackKeyDialog(requireContext(), getTheme());
        if (dialogListener != null)
            dialog.setTouchListener(dialogListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * 判断效果应用的状态，true应用，false关闭
     */
    private boolean isMakeupEnabled() {
        return AppPreferences.getInstance().isMakeupsEnabled();
    }

    /**
     * Dialog returned as this page's window, taking over back key presses.
     */
    class BackKeyDialog extends CheckTouchDialog {

        public BackKeyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * 拦截返回键
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back key events other than release are consumed without action; on release a pending
            // confirm prompt is dismissed and forgotten, or with none pending this dialog closes.
            // Other keys get the normal handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() != KeyEvent.ACTION_UP)
                    return true;
                if (confirmBuilder != null) {
                    if (confirmBuilder.build().isShowing())
                        confirmBuilder.build().dismiss();
                    confirmBuilder = null;
                } else {
                    dismiss();
                }
                return false;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
