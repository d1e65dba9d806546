/*
 * Shows a horizontal strip of filters from FilterViewModel and reports which one the user picks.
 * onCreate starts loading local filters and observes three LiveData streams: the local list builds
 * the strip in showItems, single-item updates pass through updateItem, and full-list changes
 * re-sync the highlighted tab. A tap reaches selectEffect, which either hands an EffectInfo to the
 * inherited listener or asks the view model to select the item. Items reported by the exposure
 * listener are collected without duplicates into exposedEffects and sent as one statistics event
 * by reportExposures. setFilterPath or setSelectedType must be called before the list arrives so
 * the right tab starts highlighted.
 */
package app.camera.effects;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.camera.edit.widget.ElasticScrollLayout;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.filter.protocol.FilterViewModel;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.exposure.ExposureCallback;
import com.talriza.chat.exposure.ExposureScrollListener;

import java.util.ArrayList;
import java.util.List;

import app.editor2.EffectDialog;
import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;
import app.editor2.SpaceItemDecoration;

import effect.EffectItem;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import json.JsonUtils;

public class FilterEffectFragment extends EffectDialog implements ItemClickListener {
    private RecyclerView recyclerView;

    private FilterViewModel viewModel;
    /**
     * Tab type to highlight when no filter path is set; read only by showItems.
     */
    private String selectedType;
    private ElasticScrollLayout elasticLayout;
    private FilterTabAdapter adapter;
    private List<EffectItem> items = new ArrayList<>();
    /**
     * Last list index handed to the listener by selectEffect, or -1 before any; lets a repeated
     * tap on the same downloaded filter be ignored. It is separate from the adapter's highlighted
     * position.
     */
    private int selectedPosition = -1;

    private ExposureScrollListener exposureTracker;
    /**
     * Exposures collected since the last report; null until the first one is recorded, and null
     * again after reportExposures sends them.
     */
    private List<CameraEffectTypeId> exposedEffects;

    /**
     * 记录曝光
     */
    private void recordExposure(int adapterPosition, View view) {
        if (adapter == null) {
            return;
        }
        // adapter.getItem returns null for a position outside the list, so such callbacks are
        // dropped.
        EffectItem item = adapter.getItem(adapterPosition);
        if (item == null) {
            return;
        }
        // An exposure is keyed by the item id as text plus the item name; the loop below keeps
        // only the first of each pair, so scrolling back and forth records an item once.
        CameraEffectTypeId exposure = new CameraEffectTypeId();
        exposure.item_id = "" + item.getId();
        exposure.item_type = item.getName();
        if (exposedEffects == null) {
            exposedEffects = new ArrayList<>();
        }
        for (CameraEffectTypeId id : exposedEffects) {
            if (TextUtils.equals(id.item_id, exposure.item_id) && TextUtils.equals(id.item_type, exposure.item_type)) {
                return;
            }
        }
        exposedEffects.add(exposure);
    }

    /**
     * 触发曝光追踪计数
     */
    private void scheduleExposureCheck(int times) {
        if (times <= 0 || recyclerView == null) {
            return;
        }
        // Each retry waits 50 ms and checkExposure counts times down, so setupExposure's 100
        // allows at most 100 checks, about 5 seconds. The chain stops early once anything is
        // recorded or the page is inactive.
        recyclerView.postDelayed(() -> {
            checkExposure(times);
        }, 50L);
    }

    private void syncSelectedItem() {
        if (adapter == null) {
            return;
        }
        // This local shadows the field of the same name and holds the adapter's highlighted tab.
        // Its item is sent to the view model again; this runs when the network returns and when
        // the full list changes.
        int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition >= 0 && items.size() > 0) {
            EffectItem selectedEffect = items.get(selectedPosition);
            viewModel.selectFilter(selectedEffect);
        }
    }

    // 根据"类型"找到对应的position
    private int findPositionByType(String type, List<EffectItem> itemList) {
        if (itemList == null) {
            return 0;
        }
        // Returns the index of the first item whose type matches, where a null type matches an
        // item whose type is also null; a null list or no match falls back to 0, the first tab.
        int index = 0;
        for (EffectItem tab : itemList) {
            if (TextUtils.equals(tab.getType(), type)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    // The item whose filter file is the given path; the first one if none is
    private int findPositionByPath(String path, List<EffectItem> itemList) {
        if (itemList == null) {
            return 0;
        }
        for (int i = 0; i < itemList.size(); i++) {
            if (TextUtils.equals(itemList.get(i).getPath(), path)) {
                return i;
            }
        }
        return 0;
    }

    private void setupExposure() {
        exposureTracker = new ExposureScrollListener(1f, new ExposureCallback() {
            @Override
            public void onItemExposed(int adapterPosition, View itemView) {
                recordExposure(adapterPosition, itemView);
            }
        });
        recyclerView.addOnScrollListener(exposureTracker);
        // Also starts polling, so exposures are checked without waiting for the user to scroll.
        scheduleExposureCheck(100);
    }

    private void checkExposure(int times) {
        // Ends the retry chain once the page is no longer active.
        if (!isPageActive()) {
            return;
        }
        if (exposureTracker != null) {
            exposureTracker.checkExposure(recyclerView);
            // Polling goes on only while nothing has been recorded; the first exposure ends it.
            if (exposedEffects == null || exposedEffects.isEmpty()) {
                scheduleExposureCheck(times - 1);
            }
        }
    }

    private void showItems(List<EffectItem> items) {
        this.items = items;
        // 类型匹配当前特效
        int selectedPosition = filterPath != null ? findPositionByPath(filterPath, items) : findPositionByType(selectedType, items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        int tabItemWidth = AndroidUtils.dpToPxInt(getContext(), 50);
        int tabSpace = AndroidUtils.dpToPxInt(getContext(), 8);
        int horizontalPadding = AndroidUtils.dpToPxInt(getContext(), 16);
        int endPadding = AndroidUtils.dpToPxInt(getContext(), 16);
        boolean canSelete = true;
        int size = AndroidUtils.getScreenWidth(getContext());
        // 逐步放大条目，直到5或6个条目的总宽度超出屏幕半个条目以上
        while (canSelete) {
            // Example at 1 px per dp on a 300 px screen: 5 items need 250 + 32 + 16 = 298 and fit;
            // 6 items need 300 + 40 + 16 = 356, which is 56 over, more than half of 50. The loop
            // therefore ends at once and items stay 50 px. On wider screens each round adds 2 dp
            // to the width and half a dp to the gap, then tests again.
            for (int j = 5; j < 7; j++) {
                if ((tabItemWidth * j + (j - 1) * tabSpace + horizontalPadding) > size) {
                    int siz = (tabItemWidth * j + (j - 1) * tabSpace + horizontalPadding) - size;
                    if (siz > (tabItemWidth / 2)) {
                        canSelete = false;
                        break;
                    }
                }
            }
            if (canSelete) {
                tabItemWidth += AndroidUtils.dpToPxInt(getContext(), 2);
                tabSpace += AndroidUtils.dpToPx(getContext(), 0.5f);
            }
        }
        // The height of -1 is ViewGroup.LayoutParams.MATCH_PARENT, which TabViewHolder applies to
        // each tab's root view.
        adapter = new FilterTabAdapter(getContext(), tabItemWidth, -1);
        adapter.setItemClickListener(this);
        // The adapter keeps this same list rather than a copy, so the fragment and the adapter
        // share one list.
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        SpaceItemDecoration decoration = new SpaceItemDecoration(tabSpace, horizontalPadding, endPadding);
        recyclerView.addItemDecoration(decoration);
        // The adapter does not notify on this call, so the highlight is set before the first
        // layout and read when the cells are first bound.
        adapter.setSelectedPosition(selectedPosition);
        recyclerView.scrollToPosition(selectedPosition);

        // The empty-state view is hidden only when the first tab is selected.
        if (selectedPosition == 0) {
            setEmptyVisibility(View.INVISIBLE);
        } else {
            setEmptyVisibility(View.VISIBLE);
        }
    }

    private void updateItem(EffectItem item) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            EffectItem listItem = items.get(i);
            // Matches by id, refreshes that tab's progress bar and mark, and stops at the first
            // match.
            if (item.getId() == listItem.getId()) {
                adapter.refreshItem(i, item);
                if (adapter.getSelectedPosition() == i) {
                    // Acts only if the updated item is the highlighted tab. Status 3 completes the
                    // selection through selectEffect; status 5 shows a download-failed toast, but
                    // only while the network is up.
                    if (item.getStatus() == 3) {
                        selectEffect(i);
                    } else if (item.getStatus() == 5 && NetworkUtils2.isNetworkAvailable(getContext())) {
                        ToastUtils2.getInstance().show(getLifecycle(), getContext(), getString(R.string.global_effects_download_failed));
                    }
                }
                break;
            }
        }
    }

    private void onCloseClicked(View v) {
        if (isPageActive()) {
            dismiss();
        }
    }

    public static FilterEffectFragment newInstance() {
        FilterEffectFragment effectFragment = new FilterEffectFragment();
        Bundle bundle = new Bundle();
        return effectFragment;
    }

    // 选中指定位置的特效
    private void selectEffect(int id) {
        EffectItem effectItem = items.get(id);
        if (!TextUtils.isEmpty(effectItem.getLocalPath())) {
            if (selectedPosition == id) {
                return;
            }

            EffectInfo effectInfo = new EffectInfo();
            effectInfo.page = UIEditorPage.FILTER_EFFECT;
            effectInfo.beautyParams = items.get(id);
            effectInfo.id = id;
            // pageValues records the index for this page before the listener hears of the choice;
            // both must be set for anything to be sent.
            if (pageValues != null && listener != null) {
                pageValues.setValue(effectInfo.page, id);
                listener.onEffectSelected(effectInfo);
            }
            selectedPosition = id;

        } else {
            viewModel.selectFilter(effectItem);
        }

        if (id == 0) {
            setEmptyVisibility(View.INVISIBLE);
        } else {
            setEmptyVisibility(View.VISIBLE);
        }
    }

    // 上报曝光并清空
    private void reportExposures() {
        // A last check picks up the tabs visible right now before sending.
        if (exposureTracker != null) {
            exposureTracker.checkExposure(recyclerView);
        }
        if (exposedEffects != null) {
            // Every collected exposure goes out in one event, serialised to JSON in its extra
            // field. The list is then dropped so the next visit starts from scratch.
            Event1Min exposure = StatisticsManager.getInstance().createEventForType(100200);
            String extInfo = JsonUtils.toJson(exposedEffects);
            exposure.extra = extInfo;
            StatisticsManager.getInstance().sendOrQueue(exposure, false);
            exposedEffects.clear();
            exposedEffects = null;
        }
    }

    @Override
    public void onNetworkAvailable() {
        // The network is back: sends the highlighted item to the view model again.
        if (viewModel != null) {
            syncSelectedItem();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bm_fragment_filter_effect, container, false);
        recyclerView = view.findViewById(R.id.fylEffectList);
        View closeRedbot = view.findViewById(R.id.close_redbot);
        elasticLayout = view.findViewById(R.id.filterContainer);
        elasticLayout.setOrientation(true);
        closeRedbot.setOnClickListener(v -> onCloseClicked(v));
        // Needs recyclerView, which is assigned above.
        setupExposure();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes startNetworkObserve from onResume, so network callbacks arrive only while the
        // fragment is resumed; the view model's downloader is reset at the same time.
        removeConnectivityObserver();
        if (viewModel != null) {
            viewModel.resetDownloader();
        }
    }

    @Override
    protected void logDefaultPageView() {
        super.logDefaultPageView();
        // While the page is active, exposure polling restarts with 100 tries; otherwise whatever
        // has been collected is reported.
        if (isPageActive()) {
            // 重新计数
            scheduleExposureCheck(100);
        } else {
            reportExposures();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarded after the dialog's own dismiss handling.
        if (dismissListener2 != null) {
            dismissListener2.onDismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model lasts as long as the dialog.
        viewModel = new ViewModelProvider(this).get(FilterViewModel.class);

        viewModel.loadLocalFilters();
        // The observers use the fragment lifecycle. LiveData delivers only once that lifecycle has
        // started, which is after onCreateView has assigned recyclerView, and showItems needs it.
        viewModel.getLocalFilterListData().observe(this, fylModels -> showItems(fylModels));
        // 处理下载回来的特效
        viewModel.getSelectedFilterData().observe(this, effectItem -> updateItem(effectItem));
        viewModel.getFilterListData().observe(this, fylModels -> onEffectListChanged(fylModels));
    }

    @Override
    public void onResume() {
        super.onResume();
        startNetworkObserve();
    }

    private void onEffectListChanged(List<?> fylModels) {
        // The list contents are not used; any change just sends the highlighted item again.
        syncSelectedItem();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener2;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener2 = dismissListener;
    }

    public void setPeekHeight(float heightPx) {
    }

    public void setEmptyVisibility(int isVisible) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onItemClick(EffectInfo item, int id) {
        // The adapter passes null for item, so only id, the tab's adapter position, is used; the
        // click is always reported as handled.
        selectEffect(id);
        return true;
    }

    public void setSelectedType(String type) {
        selectedType = type;
    }

    private String filterPath;

    /**
     * The filter file the edited photo shows now (null: none); like setSelectedType, read by
     * showItems to choose the highlighted tab, so it is set before the list arrives.
     */
    public void setFilterPath(String path) {
        filterPath = path;
    }
}
