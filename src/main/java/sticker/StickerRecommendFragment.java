/*
 * Fills two grids from an activity-scoped StickerViewModel: page 0 loads recommended stickers a
 * page at a time, each page request passing the current sticker count, and page 1 shows a cached
 * list requested with the argument 50. While online, twelve negative-id placeholders fill page 0
 * until the first page result replaces them. LiveData observers registered in onActivityCreated
 * route results to onStickerListResult and onRecommendListResult, which update the adapters, the
 * load-more footer and the shared empty view. Scroll listeners and a short polling run record
 * exposures per sticker id and icon type. A click on page 0 searches the sticker and a click on
 * page 1 adds it to the user's stickers, and both close the dialog.
 */
package sticker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.tabs.TabLayout;
import com.tn.lib.view.DefaultView;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerRecommendList;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.CommonUtils;

import app.base.page.BaseDialogFragment;
import app.base.page.PageViewConfig;
import app.sticker4.StickerViewModel;
import app.sticker5.StickerGridAdapter;
import app.sticker5.StickerPagerAdapter;
import app.util2.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom dialog with two pages: a paged sticker grid fed by getRecommendList (page 0) and a grid
 * fed by getCachedStickers (page 1). Exposures are collected while lists are visible and sent as
 * one batch from onDestroy.
 */
public class StickerRecommendFragment extends BaseDialogFragment {

    /**
     * Page 0 of the pager, built in code in onActivityCreated rather than inflated, with refresh
     * and load-more enabled.
     */
    private AfRecyclerView stickerListView;
    /**
     * Page 1 of the pager; refresh is off and only onRecommendListResult fills it.
     */
    private AfRecyclerView recommendListView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private StickerPagerAdapter pagerAdapter;
    /**
     * stickerAdapter backs page 0 and recommendAdapter backs page 1; both use stable ids in a
     * three-column grid.
     */
    StickerGridAdapter stickerAdapter;
    StickerGridAdapter recommendAdapter;
    private DefaultView emptyView;
    private StickerViewModel viewModel;
    /**
     * Copied from the last result's isHasNext; it decides whether onLoadMore fetches and how the
     * load-more footer is shown.
     */
    private boolean hasNextPage = false;
    /**
     * Forwarded from onDismiss and cleared in onDestroy.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Scroll listeners that pass visible positions to logStickerExposure and logRecommendExposure;
     * initExposureListeners creates each one once.
     */
    private ExposureScrollListener stickerExposure;
    private ExposureScrollListener recommendExposure;
    /**
     * Set by the first non-null setEventSource call and attached to each exposure event sent from
     * reportPendingExposures.
     */
    private PageViewConfig eventSource;
    /**
     * Passed to stickerAdapter.setData in onActivityCreated; it may start with twelve placeholder
     * stickers whose ids are negative.
     */
    private List<Sticker> stickers = new ArrayList<>();
    /**
     * Exposures recorded from the page 0 grid, holding both big and little icon entries; it is
     * nulled after sending, and once it holds an entry the polling in checkExposure stops.
     */
    private List<CameraEffectTypeId> pendingBigExposures;
    /**
     * Exposures recorded from the page 1 grid, also holding both big and little icon entries.
     */
    private List<CameraEffectTypeId> pendingSmallExposures;
    /**
     * Set once a list result has been applied; onResume only calls fetchRecommend after that.
     */
    private boolean dataLoaded;
    /**
     * The last list result applied by onStickerListLoaded.
     */
    private StickerRecommendList appliedList;

    /**
     * Handles the view model's loop-retry data: only a retry of type 108 refetches, passing the
     * current sticker count with any placeholders included.
     */
    private void retryLoadStickers(LoopRetryBean loopRetryBean) {
        if (loopRetryBean != null && loopRetryBean.getRetry() && loopRetryBean.getType() == 108) {
            if (viewModel != null) {
                viewModel.fetchRecommendSticker(stickers == null ? 0 : stickers.size());
            }
        }
    }

    /**
     * Runs one last visibility check on both grids so items on screen now get recorded, then turns
     * each pending entry into a 100192 event carrying the event source and queues it. Each list is
     * then cleared and set to null, so a later exposure starts a fresh list.
     */
    private void reportPendingExposures() {
        if (stickerExposure != null && stickerListView != null) {
            stickerExposure.checkExposure(stickerListView);
        }
        if (recommendExposure != null && recommendListView != null) {
            recommendExposure.checkExposure(recommendListView);
        }
        if (pendingBigExposures != null && !pendingBigExposures.isEmpty()) {
            for (CameraEffectTypeId exposure : pendingBigExposures) {
                Event1Min event = StatisticsManager.getInstance()
                        .createEventWithPlayerDetail(100192, getEventSource());
                event.item_type = exposure.item_type;
                event.item_id = exposure.item_id;
                event.rec_id = exposure.rec_id;
                event.alg = exposure.alg;
                event.activity_id = exposure.activity_id;
                event.duet_id = exposure.duet_id;
                StatisticsManager.getInstance().sendOrQueue(event, false);
            }
            pendingBigExposures.clear();
            pendingBigExposures = null;
        }
        if (pendingSmallExposures != null && !pendingSmallExposures.isEmpty()) {
            for (CameraEffectTypeId exposure : pendingSmallExposures) {
                Event1Min event = StatisticsManager.getInstance()
                        .createEventWithPlayerDetail(100192, getEventSource());
                event.item_type = exposure.item_type;
                event.item_id = exposure.item_id;
                event.rec_id = exposure.rec_id;
                event.alg = exposure.alg;
                event.activity_id = exposure.activity_id;
                event.duet_id = exposure.duet_id;
                StatisticsManager.getInstance().sendOrQueue(event, false);
            }
            pendingSmallExposures.clear();
            pendingSmallExposures = null;
        }
    }

    /**
     * Acts only while page 1 is shown and does nothing on page 0; it also turns load-more back on
     * for the page 0 grid and clears its no-more state.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            return;
        }
        if (viewPager.getCurrentItem() == 1) {
            stickerListView.setNoMore(false);
            stickerListView.setLoadMoreEnabled(true);
            emptyView.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DES);
            emptyView.setPadding(SizeUtils.dp2px(26f), SizeUtils.dp2px(76f), SizeUtils.dp2px(26f), 0);
            emptyView.setDefaultImage(2131231185);
            emptyView.setDescText(getString(2131886269));
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses one of three outcomes. If real stickers are shown (first id above 0), it toasts only
     * when offline and hides the empty view. If online without real stickers, it toasts and
     * fetches when no list is held. If offline without real stickers, page 0 gets the no-button
     * empty view with a retry action. Example: online with the placeholder id -1004 still first
     * takes the second branch.
     */
    private void showEmptyState(Context context) {
        String networkType = NetworkTypeUtils.getNetworkType(context);
        boolean isOnline = !TextUtils.equals(networkType, "none");
        // Placeholders sit at the front until onStickerListLoaded clears them, so index 0 alone
        // tells whether real items are shown.
        if (!stickers.isEmpty() && stickers.get(0).getId() > 0) {
            if (!isOnline) {
                showToast(2131886271);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }
        if (isOnline) {
            showToast(2131886270);
            if (viewModel.getRecommendList().getValue() == null) {
                viewModel.fetchRecommendSticker(stickers.size());
            }
            return;
        }
        if (emptyView == null) {
            return;
        }
        if (viewPager.getCurrentItem() == 0) {
            emptyView.setStyle(DefaultView.DefaultViewStyle.STYLE_NO_BTN);
            emptyView.setPadding(SizeUtils.dp2px(26f), SizeUtils.dp2px(51f), SizeUtils.dp2px(26f), 0);
            emptyView.setDefaultImage(2131231133);
            emptyView.setTitleText(getString(2131887190));
            emptyView.setDescText(getString(2131886422));
            emptyView.setTipOperationText(getString(2131887375));
            // The retry action logs a launch event, then opens settings if still offline or
            // refetches if online.
            emptyView.setTipOperationClickListener((View v) -> {
                onNetworkRetryClick(context, v);
            });
            // The footer follows hasNextPage, the same way onStickerListLoaded sets it.
            stickerListView.setLoadMoreEnabled(hasNextPage);
            stickerListView.setNoMore(!hasNextPage);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one list result to page 0. The list is cleared first when the result asks for a
     * replace or when placeholders (id 0 or below) are still first; otherwise new items are
     * appended. Example: with twelve placeholders, a 20-item result with no replace flag leaves 20
     * stickers, not 32, and a second page of 20 then makes 40.
     */
    private void onStickerListLoaded(StickerRecommendList list) {
        appliedList = list;
        boolean replaceAll = (list != null && list.isNeedToReplace()) || (!stickers.isEmpty() && stickers.get(0).getId() <= 0);
        if (replaceAll) {
            stickers.clear();
        }
        stickerListView.completeLoadMore();
        // A null result turns off the empty view and load-more, yet still reaches the dataLoaded
        // update below.
        if (list == null) {
            stickerListView.setEmptyViewEnabled(false);
            stickerListView.setLoadMoreEnabled(false);
        } else {
            List<Sticker> items = list.getList();
            if (items == null || items.isEmpty()) {
                // With no items and getContext() returning null, this returns before hasNextPage and
                // dataLoaded are updated.
                if (getContext() == null) {
                    return;
                }
                stickerListView.setEmptyViewEnabled(false);
            } else {
                stickerListView.setEmptyViewEnabled(false);
                stickers.addAll(items);
            }
            hasNextPage = list.isHasNext();
            stickerListView.setLoadMoreEnabled(hasNextPage);
            stickerListView.setNoMore(!hasNextPage);
        }
        // Refreshes the whole grid, since a replace or append may have changed positions and count.
        stickerAdapter.notifyDataSetChanged();
        dataLoaded = true;
        // The empty view is hidden only when the list holds something; an empty result leaves it
        // as it was.
        if (emptyView != null && !stickers.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, 2131951862);
    }

    /**
     * Refetches only while the view model holds no list, so a reconnect after a load sends no new
     * request.
     */
    @Override
    public void onNetworkAvailable() {
        if (viewModel.getRecommendList().getValue() == null) {
            viewModel.fetchRecommendSticker(stickers.size());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131558557, container, false);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        emptyView = rootView.findViewById(R.id.view_empty);
        // onActivityCreated later raises this to 2 before setting the pager adapter.
        viewPager.setOffscreenPageLimit(1);
        // On each selection the tab is restyled; if that page's grid already has items the empty
        // view hides, otherwise that page's data is requested and its empty state is shown.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab);
                if (tab.getPosition() == 0) {
                    // The else branch also runs when emptyView is null, even with items present.
                    if (stickerAdapter != null && stickerAdapter.getItemCount() > 0 && emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        if (viewModel.getRecommendList().getValue() == null) {
                            viewModel.fetchRecommendSticker(stickers.size());
                        }
                        showEmptyState(getContext());
                    }
                } else if (tab.getPosition() == 1) {
                    if (recommendAdapter != null && recommendAdapter.getItemCount() > 0 && emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // The cached list is requested again each time page 1 is opened empty,
                        // with the same argument used in onActivityCreated.
                        viewModel.fetchCacheStickers(50);
                        showEmptyView();
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateTabStyle(tab);
            }
        });
        return rootView;
    }

    /**
     * Rebuilds the tab text as a span over the whole trimmed title, bold when selected and normal
     * otherwise, and leaves tabs without text alone. Because each call replaces the text, the
     * style follows the latest callback.
     */
    private void updateTabStyle(TabLayout.Tab tab) {
        if (tab == null || tab.getText() == null) {
            return;
        }
        if (tab.isSelected()) {
            String title = tab.getText().toString().trim();
            SpannableString spanString = new SpannableString(title);
            StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
            spanString.setSpan(span, 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tab.setText(spanString);
        } else {
            String title = tab.getText().toString().trim();
            SpannableString spanString = new SpannableString(title);
            StyleSpan span = new StyleSpan(Typeface.NORMAL);
            spanString.setSpan(span, 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tab.setText(spanString);
        }
    }

    /**
     * Records page 1 exposures into pendingSmallExposures. Each sticker yields up to two entries,
     * one per icon type, which share the id, rec_id and alg plus the view model's channel title
     * and icon. An entry is added only if its icon loaded and no entry with the same id and type
     * is pending. Example: sticker 57 seen with only its little icon loaded adds a
     * t_little_sticker_lib entry; seen again with both loaded, it adds only the t_big_sticker_lib
     * one.
     */
    private void logRecommendExposure(int position) {
        if (recommendAdapter == null) {
            return;
        }
        Sticker sticker = recommendAdapter.getStickerAt(position);
        if (sticker == null) {
            return;
        }
        if (pendingSmallExposures == null) {
            pendingSmallExposures = new ArrayList<>();
        }
        CameraEffectTypeId bigExposure = new CameraEffectTypeId();
        bigExposure.item_type = "t_big_sticker_lib";
        bigExposure.item_id = sticker.getId() + "";
        bigExposure.rec_id = sticker.rec_id;
        bigExposure.alg = sticker.alg;
        if (viewModel != null) {
            bigExposure.activity_id = viewModel.getChannelTitle(sticker.getId());
            bigExposure.duet_id = viewModel.getChannelIcon(sticker.getId());
        }
        CameraEffectTypeId smallExposure = new CameraEffectTypeId();
        smallExposure.item_type = "t_little_sticker_lib";
        smallExposure.item_id = sticker.getId() + "";
        smallExposure.rec_id = sticker.rec_id;
        smallExposure.alg = sticker.alg;
        if (viewModel != null) {
            smallExposure.activity_id = viewModel.getChannelTitle(sticker.getId());
            smallExposure.duet_id = viewModel.getChannelIcon(sticker.getId());
        }
        boolean hasBig = false;
        boolean hasSmall = false;
        // A pending entry can match at most one of the two candidates, since their types differ.
        for (CameraEffectTypeId exposure : pendingSmallExposures) {
            if (TextUtils.equals(exposure.item_id, bigExposure.item_id) &&
                    TextUtils.equals(exposure.item_type, bigExposure.item_type)) {
                hasBig = true;
            } else if (TextUtils.equals(exposure.item_id, smallExposure.item_id) &&
                    TextUtils.equals(exposure.item_type, smallExposure.item_type)) {
                hasSmall = true;
            }
        }
        if (!hasBig && sticker.logBigIconLoadSuccess) {
            pendingSmallExposures.add(bigExposure);
        }
        if (!hasSmall && sticker.logSmallIconLoadSuccess) {
            pendingSmallExposures.add(smallExposure);
        }
    }

    /**
     * Does the same recording as logRecommendExposure for page 0, into pendingBigExposures, with
     * one addition: recording a real sticker (id above 0) drops entries left over from
     * placeholders.
     */
    private void logStickerExposure(int position) {
        if (stickerAdapter == null) {
            return;
        }
        Sticker sticker = stickerAdapter.getStickerAt(position);
        if (sticker == null) {
            return;
        }
        if (pendingBigExposures == null) {
            pendingBigExposures = new ArrayList<>();
        }
        CameraEffectTypeId bigExposure = new CameraEffectTypeId();
        bigExposure.item_type = "t_big_sticker_lib";
        bigExposure.item_id = sticker.getId() + "";
        bigExposure.rec_id = sticker.rec_id;
        bigExposure.alg = sticker.alg;
        if (viewModel != null) {
            bigExposure.activity_id = viewModel.getChannelTitle(sticker.getId());
            bigExposure.duet_id = viewModel.getChannelIcon(sticker.getId());
        }
        CameraEffectTypeId smallExposure = new CameraEffectTypeId();
        smallExposure.item_type = "t_little_sticker_lib";
        smallExposure.item_id = sticker.getId() + "";
        smallExposure.rec_id = sticker.rec_id;
        smallExposure.alg = sticker.alg;
        if (viewModel != null) {
            smallExposure.activity_id = viewModel.getChannelTitle(sticker.getId());
            smallExposure.duet_id = viewModel.getChannelIcon(sticker.getId());
        }
        boolean hasNetSticker = sticker.getId() > 0;
        List<CameraEffectTypeId> localExposures = null;
        boolean hasBig = false;
        boolean hasSmall = false;
        for (CameraEffectTypeId exposure : pendingBigExposures) {
            // Once real stickers are shown, drop exposures recorded for placeholder items (negative ids)
            if (hasNetSticker && exposure.item_id.startsWith("-")) {
                if (localExposures == null) {
                    localExposures = new ArrayList<>();
                }
                localExposures.add(exposure);
            }
            if (TextUtils.equals(exposure.item_id, bigExposure.item_id) &&
                    TextUtils.equals(exposure.item_type, bigExposure.item_type)) {
                hasBig = true;
            } else if (TextUtils.equals(exposure.item_id, smallExposure.item_id) &&
                    TextUtils.equals(exposure.item_type, smallExposure.item_type)) {
                hasSmall = true;
            }
        }
        // Removal waits until after the loop, because removing from an ArrayList inside its
        // for-each loop throws ConcurrentModificationException.
        if (localExposures != null && !localExposures.isEmpty()) {
            pendingBigExposures.removeAll(localExposures);
        }
        if (!hasBig && sticker.logBigIconLoadSuccess) {
            pendingBigExposures.add(bigExposure);
        }
        if (!hasSmall && sticker.logSmallIconLoadSuccess) {
            pendingBigExposures.add(smallExposure);
        }
    }

    /**
     * Posts one check 50 ms later while the counter is 0 or more; each check passes the counter
     * minus one to the next.
     */
    private void scheduleExposureCheck(int delayRemaining) {
        if (stickerListView != null && delayRemaining >= 0) {
            stickerListView.postDelayed(() -> checkExposure(delayRemaining), 50L);
        }
    }

    /**
     * Creates each listener once and removes it before adding it, so that instance is registered
     * only once. It then starts a polling run of at most 101 checks (counter 100 down to 0), which
     * takes at least five seconds at 50 ms each.
     */
    private void initExposureListeners() {
        if (stickerExposure == null) {
            stickerExposure = new ExposureScrollListener(1f, this::onStickerScrolled);
            stickerListView.removeOnScrollListener(stickerExposure);
            stickerListView.addOnScrollListener(stickerExposure);
        }
        if (recommendExposure == null) {
            recommendExposure = new ExposureScrollListener(1f, this::onRecommendScrolled);
            recommendListView.removeOnScrollListener(recommendExposure);
            recommendListView.addOnScrollListener(recommendExposure);
        }
        scheduleExposureCheck(100);
    }

    /**
     * One poll step asks both listeners to check their grids now. Polling continues only while
     * pendingBigExposures is empty, so the first recorded page 0 exposure ends the run.
     */
    private void checkExposure(int delayRemaining) {
        // Stops when isVisible() is false or any list or listener is missing.
        if (!isVisible() || stickerExposure == null || stickerListView == null ||
                recommendListView == null || recommendExposure == null) {
            return;
        }
        stickerExposure.checkExposure(stickerListView);
        recommendExposure.checkExposure(recommendListView);
        if (pendingBigExposures == null || pendingBigExposures.isEmpty()) {
            scheduleExposureCheck(delayRemaining - 1);
        }
    }

    /**
     * Page 0 click: when offline it only shows a toast. Out-of-range positions and placeholders
     * are ignored. The click is reported before the support check, so unsupported stickers are
     * reported too.
     */
    private void onStickerClick(View view, int position) {
        String networkType = NetworkTypeUtils.getNetworkType(view.getContext());
        boolean isOnline = !TextUtils.equals(networkType, "none");
        if (!isOnline) {
            showToast(com.talriza.chat.net.R.string.camera_record_sticker_net_err);
            return;
        }
        List<? extends Sticker> data = stickerAdapter.getData();
        if (position < 0 || data == null || position >= data.size()) {
            return;
        }
        Sticker sticker = data.get(position);
        if (sticker.getId() <= 0) {
            return;
        }
        reportStickerClick(sticker);
        // An unsupported sticker calls dismiss() and shows a message with its chartlet id, as a dialog
        // or as a toast when getActivity() is null.
        if (!CommonUtils.isSupportedSticker(sticker)) {
            dismiss();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new PasterDialogHelper().showDialogByResId(activity,
                        2131887596, sticker.getChartletId());
            } else {
                Toast.makeText(getContext(), 2131887596, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // A supported sticker is searched by its chartlet id, then the dialog closes.
        viewModel.searchSticker(sticker.getChartletId());
        dismiss();
    }

    /**
     * Page 1 click: marks the sticker with source type 3, hands it to the view model and closes
     * the dialog.
     */
    private void onRecommendClick(View view, int position) {
        List<? extends Sticker> data = recommendAdapter.getData();
        Sticker sticker = data.get(position);
        sticker.setSourceType(3);
        viewModel.addToUserStickers(sticker);
        dismiss();
    }

    /**
     * Ends both the load-more and the refresh indicators before branching, so neither keeps
     * running after a null result.
     */
    private void onStickerListResult(Context context, StickerRecommendList list) {
        stickerListView.completeLoadMore();
        stickerListView.completeRefresh();
        if (list == null) {
            showEmptyState(context);
        } else {
            onStickerListLoaded(list);
        }
    }

    /**
     * A null or empty cache result goes to showEmptyView, which acts only while page 1 is shown.
     */
    private void onRecommendListResult(List<Sticker> list) {
        if (list == null || list.isEmpty()) {
            showEmptyView();
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            recommendListView.setEmptyViewEnabled(false);
            recommendAdapter.setData(list);
        }
    }

    private void hideNoNetworkTip() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Retry action of the offline empty view: logs event 100081, opens settings if still offline,
     * otherwise refetches from the current sticker count.
     */
    private void onNetworkRetryClick(Context context, View view) {
        StatisticsManager.reportSimpleLaunch(100081);
        String networkType = NetworkTypeUtils.getNetworkType(context);
        boolean isOnline = !TextUtils.equals(networkType, "none");
        if (!isOnline) {
            CommonUtils.openSettings(context);
            return;
        }
        viewModel.fetchRecommendSticker(stickers.size());
    }

    /**
     * Reports a page 0 click as event 100166. The view model's source type holds the last reported
     * id, so clicking the same sticker twice in a row sends only one event; with no view model,
     * every click is sent.
     */
    private void reportStickerClick(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        if (viewModel != null && viewModel.getSourceType() == sticker.id) {
            return;
        }
        if (viewModel != null) {
            viewModel.setSourceType(sticker.id);
        }
        Event1Min event = StatisticsManager.getInstance().createEventForType(100166);
        event.item_id = "" + sticker.id;
        // item_type is 1 when the sticker has a path and 0 otherwise.
        event.item_type = TextUtils.isEmpty(sticker.getPath()) ? "0" : "1";
        event.extra_1 = "1";
        // extra_2 encodes icon loading: 0 if both loaded, 1 if neither, 2 if only the little icon,
        // 3 if only the big icon. Example: big false and little true fail the first two tests and
        // give 2.
        if (sticker.logBigIconLoadSuccess && sticker.logSmallIconLoadSuccess) {
            event.extra_2 = "0";
        } else if (!sticker.logBigIconLoadSuccess && !sticker.logSmallIconLoadSuccess) {
            event.extra_2 = "1";
        } else if (!sticker.logBigIconLoadSuccess) {
            event.extra_2 = "2";
        } else {
            event.extra_2 = "3";
        }
        event.rec_id = sticker.rec_id;
        event.alg = sticker.alg;
        if (viewModel != null) {
            event.activity_id = viewModel.getChannelTitle(sticker.id);
            event.duet_id = viewModel.getChannelIcon(sticker.id);
        }
        StatisticsManager.getInstance().sendOrQueue(event, false);
    }

    /**
     * Only the first non-null source is kept; later calls, including null ones, are ignored.
     */
    public void setEventSource(PageViewConfig source) {
        if (source != null && this.eventSource == null) {
            this.eventSource = source;
        }
    }

    private PageViewConfig getEventSource() {
        return eventSource;
    }

    private void onStickerScrolled(int position, View view) {
        logStickerExposure(position);
    }

    private void onRecommendScrolled(int position, View view) {
        logRecommendExposure(position);
    }

    public static StickerRecommendFragment newInstance() {
        return new StickerRecommendFragment();
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onResume() {
        // When the dialog has a window it is sized here with bottom gravity, full screen width and
        // screen height minus 107 dp. Example: if 107 dp is 321 px on a 2400 px tall display, the
        // height becomes 2079 px.
        if (null != getDialog() && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            super.onResume();
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            int deltaHeight = AndroidUtils.dpToPxInt(getContext(), 107);
            params.width = metrics.widthPixels;
            params.height = metrics.heightPixels - deltaHeight;
            getDialog().getWindow().setAttributes(params);
        } else {
            super.onResume();
        }
        if (dataLoaded && isPageActive() && viewModel != null) {
            viewModel.fetchRecommend(stickers);
        }
        // Separate from the branch above, a missing list is requested again on every resume.
        if (viewModel != null && viewModel.getRecommendList().getValue() == null) {
            viewModel.fetchRecommendSticker(stickers.size());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != getDialog() && getDialog().getWindow() != null) {
            // Window animation resource 0 turns off the dialog window's animations.
            getDialog().getWindow().setWindowAnimations(0);
        }
        // This setup runs once per instance. Later calls find stickerListView set and only observe
        // the view model again and rebind the pager and tabs.
        if (stickerListView == null) {
            stickerAdapter = new StickerGridAdapter();
            recommendAdapter = new StickerGridAdapter();
            stickerAdapter.setHasStableIds(true);
            recommendAdapter.setHasStableIds(true);
            String networkType = NetworkTypeUtils.getNetworkType(VshowApplication.getInstance().getApplicationContext());
            if (!TextUtils.equals(networkType, "none")) {
                // Placeholder items with negative ids until the first page arrives
                for (int i = 0; i < 12; i++) {
                    Sticker sticker = new Sticker();
                    sticker.setId(-1004 - i);
                    stickers.add(sticker);
                }
            }
            stickerAdapter.setItemClickListener(this::onStickerClick);
            recommendAdapter.setItemClickListener(this::onRecommendClick);
            // Without a context, no grid views or pager adapter are created and stickerListView
            // stays null.
            Context context = getContext();
            if (context != null) {
                stickerListView = new AfRecyclerView(context);
                recommendListView = new AfRecyclerView(context);
                stickerListView.setRefreshEnabled(true);
                recommendListView.setRefreshEnabled(false);
                recommendListView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 3));
                stickerListView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 3));
                stickerAdapter.setData(stickers);
                recommendListView.setAdapter(recommendAdapter);
                stickerListView.setAdapter(stickerAdapter);
                // Load-more fetches the next page from the current count while hasNextPage is set,
                // and otherwise stops the footer and marks no more; refresh asks the view model to
                // start over.
                stickerListView.setLoadingListener(new AfRecyclerView.LoadingListener() {
                    @Override
                    public void onLoadMore() {
                        if (hasNextPage) {
                            viewModel.fetchRecommendSticker(stickers.size());
                        } else {
                            stickerListView.completeLoadMore();
                            stickerListView.setLoadMoreEnabled(hasNextPage);
                            stickerListView.setNoMore(!hasNextPage);
                        }
                    }
                    @Override
                    public void onRefresh() {
                        viewModel.refreshRecommendFromStart();
                    }
                });
                // The two grid views, in this order, become page 0 and page 1.
                pagerAdapter = new StickerPagerAdapter(Arrays.asList(new View[]{stickerListView, recommendListView}));
                initExposureListeners();
            }
            // The view model is scoped to the activity, so it and its LiveData outlive this dialog
            // and may already hold a list when the dialog is shown again.
            viewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
            viewModel.refreshRecommend();
            // With no list yet, the no-network state shows when offline, the tip hides when
            // online, and the first page is requested; an existing list is applied at once
            // instead.
            if (viewModel.getRecommendList().getValue() == null) {
                String networkType2 = NetworkTypeUtils.getNetworkType(getContext());
                if (TextUtils.equals(networkType2, "none")) {
                    showEmptyState(getContext());
                } else {
                    hideNoNetworkTip();
                }
                viewModel.fetchRecommendSticker(stickers.size());
            } else {
                onStickerListLoaded(viewModel.getRecommendList().getValue());
            }
        }
        // Registered on every show, since a dismiss destroys this reused dialog and removes them.
        // A new observer gets the current list again; the one already applied is not added twice.
        viewModel.getRecommendList().observe(this, list -> {
            if (list == null || list != appliedList) {
                onStickerListResult(getContext(), list);
            }
        });
        viewModel.getCachedStickers().observe(this, list -> {
            onRecommendListResult(list);
        });
        viewModel.getLoopRetryData().observe(this, this::retryLoadStickers);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tab texts are set after setupWithViewPager, which creates the tabs from the pager
        // adapter.
        TabLayout.Tab stickerTab = tabLayout.getTabAt(0);
        if (stickerTab != null) {
            stickerTab.setText(2131886274);
        }
        TabLayout.Tab recommendTab = tabLayout.getTabAt(1);
        if (recommendTab != null) {
            recommendTab.setText(2131886446);
        }
        // Selecting page 0 runs the tab listener, and every one of its callbacks restyles the tab,
        // so the first tab ends up bold.
        if (stickerTab != null) {
            stickerTab.select();
        }
        if (viewModel.getRecommendList().getValue() == null) {
            viewModel.fetchRecommendSticker(stickers.size());
        }
        // The page 1 cache list is requested on every call with the argument 50.
        viewModel.fetchCacheStickers(50);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportPendingExposures();
        hideNoNetworkTip();
        dismissListener = null;
        if (viewModel != null) {
            viewModel.clearStickerListener();
        }
    }
}
