/*
 * Shows sticker categories as tabs over a four-column sticker grid and loads their contents
 * through a StickerViewModel. After construction, setEditorNetViewModel must run before any tab is
 * selected or the grid is scrolled, because those paths call the view model without a null check.
 * It subscribes to three live data streams: getStickers fills cache key 0, getTextStickers
 * delivers either the category list or one page of a category, and the retry stream reissues
 * loadStickers. Each tab's StickerCategoryBean keeps its own page id and hasNext flag, and loaded
 * pages pile up in stickersByCategory. The view is its own LifecycleOwner, so its observers only
 * receive data while it is attached.
 */
package com.talriza.chat.camera.edit.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.edit.bean.RearSticker;
import com.talriza.chat.camera.edit.bean.StickerCategoryBean;
import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.bean.TextStickerBean;
import com.talriza.chat.net.R;

import app.camera.sticker.StickerAdapter2;

import camera.edit.TextEditorController;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import testing.MonkeyDetector;

import app.video.clip.StickerViewModel;

import app.base.page.PageViewConfig;

import edit.text.TextEditorFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextEditorStickerView extends RelativeLayout implements
        View.OnClickListener, LifecycleOwner, StickerAdapter2.OnStickerSelectListener {
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private ImageView actionButton;
    private StickerAdapter2 stickerAdapter;
    private TextEditorController inputControl;
    private LoadingAnimView loadingView;
    private ViewStub loadingStub;
    /**
     * Set true by onStickerSelect and never reset here; onClick hands it to the controller and
     * uses it to decide whether to save text.
     */
    private boolean stickerSelected = false;
    private LifecycleRegistry lifecycleRegistry;
    /**
     * Key 0 holds the list from getStickers; other keys collect pages in order, and an empty list
     * makes tab selection load again instead of showing the cache.
     */
    private Map<Integer, List<RearSticker>> stickersByCategory;
    private List<StickerCategoryBean> categories;
    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;
    private TextEditorBean textEditorBean;
    private StickerViewModel editorNetViewModel;
    /**
     * Kept in a field so onDetachedFromWindow can remove the same instance that was registered on
     * the activity.
     */
    private Observer<LoopRetryBean> retryObserver = bean -> onRetry(bean);
    /**
     * Index into categories, -1 until populateTabs or a tab click sets it; index 0 is the leading
     * tab that is not paged.
     */
    private int selectedPosition = -1;
    /**
     * Stays -1 until the first category list arrives; while it is at or below 0,
     * handleStickerResult reads a response as the category list.
     */
    int categoryId = -1;
    private boolean hasNext;
    /**
     * Pages start at 1; pageSize also decides whether a response was a full page that moves the
     * tab's page id forward.
     */
    int pageNumber = 1;
    int pageSize = 12;

    public TextEditorStickerView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The stub is inflated on the first call only, and the animation starts only when the view is
     * hidden, so repeated calls while paging do not restart it.
     */
    private void showLoading() {
        if(loadingView == null){
            loadingView = (LoadingAnimView) loadingStub.inflate().findViewById(R.id.base_img_loading);
        }
        if(loadingView != null && loadingView.getVisibility() != View.VISIBLE){
            loadingView.setVisibility(VISIBLE);
            loadingView.bringToFront();
            loadingView.playAnimation();
        }
        showContent();
    }

    /**
     * Counts sticker beans across everything TextEditorFacade holds; onClick saves the text only
     * when this is zero.
     */
    private int getStickerItemCount() {
        List<TextEditorBean> beans = TextEditorFacade.getInstance()
                .getAllBeans();
        int count = 0;
        for (TextEditorBean item : beans) {
            if (item.isSticker()) {
                count++;
            }
        }
        return count;
    }

    private void setListeners() {
        actionButton.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                stickerAdapter.setStickers(null);
                selectedPosition = tab.getPosition();
                categoryId = categories.get(selectedPosition).getId();
                if (stickersByCategory.containsKey(categoryId)) {
                    showContent();
                    // The loop only finds the entry whose key equals categoryId and stops there
                    // with break.
                    for (Map.Entry<Integer, List<RearSticker>> entry : stickersByCategory.entrySet()) {
                        int key = entry.getKey();
                        if (key == categoryId) {
                            // Key 0 is always refreshed from the view model, even when a cached
                            // list exists.
                            if (categoryId == 0) {
                                editorNetViewModel.refreshStickers();
                            } else {
                                if (entry.getValue() != null && entry.getValue().isEmpty()) {
                                    loadStickers();
                                } else {
                                    // The header flag is true only for the first tab.
                                    stickerAdapter.setStickersWithHeader(stickersByCategory.get(categoryId),selectedPosition == 0);
                                }
                            }
                            break;
                        }
                    }
                } else {
                    if (categoryId == 0) {
                        editorNetViewModel.refreshStickers();
                    } else {
                        loadStickers();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Endless scroll: when scrolling stops with the last item visible, the next page is
        // requested, but never for category 0; loadStickers sends nothing unless the tab is on
        // page 1 or hasNext is set.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    if(lastPosition >= layoutManager.getItemCount()-1 && categoryId != 0 ){
                        loadStickers();
                    }
                }
            }
        });
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != GONE) {
            loadingView.setVisibility(GONE);
            loadingView.cancelAnimation();
        }
    }

    /**
     * An empty list shows the empty state only while category 0 is active. A non-empty list is
     * stored under key 0, but the grid redraws whatever is cached for the current categoryId.
     */
    private void onStickerListLoaded(List<RearSticker> stickers) {
        hideLoading();
        if (stickers == null || stickers.isEmpty()) {
            if (categoryId == 0) {
                // 还没下载贴纸
                showEmpty();
            }
        } else {
            stickersByCategory.put(0,stickers);
            stickerAdapter.setStickersWithHeader(stickersByCategory.get(categoryId),selectedPosition == 0);
            showContent();
        }
    }

    /**
     * One callback serves both kinds of response: the category list, while categoryId is at or
     * below 0, and a page of one category otherwise.
     */
    private void handleStickerResult(TextStickerBean result) {
        hideLoading();
        if (result == null || result.getData() == null) {
            // A null result is dropped unless the device is offline, on page 1 and outside
            // category 0. At startup (offline, categoryId -1, page 1), the tabs are rebuilt with
            // only the leading tab.
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance()) || pageNumber != 1 || categoryId == 0) {
                return;
            }
            categories.clear();
            tabLayout.removeAllTabs();
            categories.add(0, new StickerCategoryBean(getContext().getString(R.string.lannetro_music_recommend)));
            populateTabs();
            return;
        }

        if (categoryId > 0) {
            // Drops a late response for a category the user has already left.
            if (result.getCategoryId() != categoryId) {
                return;
            }
            List<RearSticker> stickers = result.getData().getPostChartletList();
            if (stickers == null || stickers.isEmpty()) {
                // An empty later page leaves the shown list alone; only an empty first page shows
                // the empty state.
                if (pageNumber == 1) {
                    showEmpty();
                }
            } else {
                showContent();
                // Page 1 starts a fresh list, so reloading a category replaces its cache instead
                // of adding to it.
                if (pageNumber == 1) {
                    stickersByCategory.put(categoryId, new ArrayList<>());
                }
                if (stickersByCategory.containsKey(categoryId)) {
                    stickersByCategory.get(categoryId).addAll(stickers);
                } else {
                    stickersByCategory.put(categoryId, stickers);
                }
                stickerAdapter.setStickersWithHeader(stickersByCategory.get(categoryId),selectedPosition == 0);
                if (selectedPosition < 0 || selectedPosition >= categories.size()) {
                    return;
                }
                StickerCategoryBean bean = categories.get(selectedPosition);
                // A page id of 0 counts as 1. Only a full page moves it forward: page 1 with 12
                // items gives page id 2 and pageNumber 2, while 7 items leave it at 1.
                bean.setPageId(bean.getPageId() == 0 ? 1 : bean.getPageId());
                if (categoryId > 0 && stickers.size() == pageSize) {
                    bean.setPageId(bean.getPageId() + 1);
                    pageNumber = bean.getPageId();
                }
                // Brings back the flag that loadStickers cleared when it sent the request.
                bean.setHasNext(result.isHasNext());
            }
        } else {
            // Rebuilds the tabs as the leading tab followed by the server categories, and points
            // categoryId at the first server category.
            List<StickerCategoryBean> categoryList = result.getData().getCategoryList();
            if (categoryList == null || categoryList.isEmpty()) {
                return;
            }
            categories.clear();
            tabLayout.removeAllTabs();
            categories.add(0, new StickerCategoryBean(getContext().getString(R.string.lannetro_music_recommend)));
            categories.addAll(categoryList);
            //表示第一次加载,修改加载数据的分类id
            categoryId = categoryList.get(0).getId();
            populateTabs();
        }
    }

    private void showContent() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Order matters: findViews needs the inflated layout, initAdapter needs recyclerView, and the
     * listeners use the adapter and tab layout.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.config_edit_music_view, this, true);
        findViews();
        initData();
        setListeners();
    }

    private void initData() {
        stickersByCategory = new HashMap<>();
        categories = new ArrayList<>();
        initAdapter();
    }

    private void initAdapter() {
        // Starts in CREATED, so LiveData observers bound to this view stay inactive until
        // onAttachedToWindow moves it to RESUMED.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        stickerAdapter = new StickerAdapter2(getContext(), recyclerView);
        recyclerView.setAdapter(stickerAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
    }

    /**
     * Always leaves at least one tab. When there is more than one tab and none chosen yet, index 1
     * is picked, which skips the leading tab. Selecting a tab fires onTabSelected, which starts
     * the load.
     */
    private void populateTabs() {
        if (categories.isEmpty()) {
            categories.add(0, new StickerCategoryBean(getContext().getString(R.string.lannetro_music_recommend)));
        }
        for (int i = 0; i < categories.size(); i++) {
            StickerCategoryBean bean = categories.get(i);
            TabLayout.Tab newTab = tabLayout.newTab().setText(bean.getCategoryName());
            tabLayout.addTab(newTab);
        }
        // Five or more tabs are centred; fewer start at the leading edge.
        tabLayout.setTabGravity(categories.size() >= 5 ? TabLayout.GRAVITY_CENTER : TabLayout.GRAVITY_START);
        if (selectedPosition <= 0) {
            selectedPosition = categories.size() > 1 ? 1 : 0;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(selectedPosition);
        if (tab != null) {
            // In right-to-left layouts, outside monkey runs, the selection is posted 100 ms later
            // instead of made at once.
            if (!MonkeyDetector.isUserMonkey() && AndroidUtils.isRtlLayout()) {
                tabLayout.postDelayed(() -> selectTab(tab), 100);
            } else {
                tab.select();
            }

        }
    }

    private static void selectTab(TabLayout.Tab tab) {
        tab.select();
    }

    private void findViews() {
        tabLayout = findViewById(R.id.sticker_tab_layout);
        recyclerView = findViewById(R.id.sticker_recycler_view);
        actionButton = findViewById(R.id.select_complete_btn);
        loadingStub = findViewById(R.id.loading_stub);
        emptyStub = findViewById(R.id.empty_layout);
    }

    private void onRetry(LoopRetryBean value) {
        if (value != null && value.getRetry()) {
            if (editorNetViewModel != null) {
                loadStickers();
            }
        }
    }

    /**
     * For a tab after the first, categoryId, page and hasNext come from that tab's bean; otherwise
     * the current fields are used. The first call has categoryId -1 and page 1, which asks for the
     * category list.
     */
    private void loadStickers() {
        if (categories != null && selectedPosition > 0 && selectedPosition < categories.size()) {
            categoryId = categories.get(selectedPosition).getId();
            pageNumber = categories.get(selectedPosition).getPageId() == 0 ? 1 : categories.get(selectedPosition).getPageId();
            hasNext = categories.get(selectedPosition).isHasNext();
        }
        // hasNext is cleared as soon as the request goes out, so scroll events during the request
        // cannot send it again. Example: a tab on page 3 with hasNext false only hides the loader.
        if (pageNumber == 1 || hasNext) {
            showLoading();
            editorNetViewModel.loadStickerList(categoryId, pageNumber, pageSize);
            if (selectedPosition > 0) {
                categories.get(selectedPosition).setHasNext(false);
                hasNext = false;
            }
        } else {
            hideLoading();
        }

    }

    private void showEmpty() {
        // A ViewStub can only be inflated once; emptyText is set right after inflating, so it
        // guards against a second inflate.
        if (emptyStub != null && emptyText == null) {
            emptyView = emptyStub.inflate();
            emptyText = emptyView.findViewById(R.id.empty_text);
        }
        if (emptyView != null) {
            emptyView.setVisibility(VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(GONE);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_complete_btn:
                if (inputControl != null) {
                    inputControl.setMusicEnabled(stickerSelected);
                    if (getStickerItemCount() == 0 && !stickerSelected) {
                        inputControl.saveText();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // DESTROYED removes the LiveData observers bound to this view; the retry observer is bound
        // to the activity, so it is removed by hand.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        if (editorNetViewModel != null) {
            editorNetViewModel.getLoopRetryData().removeObserver(retryObserver);
        }
    }

    @Override
    public void onStickerSelect(RearSticker sticker, String from) {
        stickerSelected = true;
        if (editorNetViewModel != null) {
            editorNetViewModel.addSticker(sticker);
        }
    }

    public void removeList(List<RearSticker> list) {
        if (stickerAdapter != null) {
            stickerAdapter.clearSelectionIn(list);
        }
    }

    public void setOnStickerSelectListener(StickerAdapter2.OnStickerSelectListener listener, StickerAdapter2.OnShowAllListener showAllListener) {
        stickerAdapter.setStickerSelectListener(listener);
        // Registers this view as well, so onStickerSelect updates stickerSelected and the view
        // model.
        stickerAdapter.setExtraSelectListener(this);
        stickerAdapter.setShowAllListener(showAllListener);
    }

    public void updateDownloadedTab() {
        if (editorNetViewModel != null) {
            editorNetViewModel.refreshStickers();
        }
    }

    public TextEditorStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void setLogConfig(PageViewConfig config) {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void openAnim() {

    }

    public void closeAnim() {

    }

    public void setTextEditorBean(TextEditorBean bean) {
        textEditorBean = bean;
    }

    public TextEditorBean getTextEditorBean() {
        return textEditorBean;
    }

    public void setTextEditorInputControl(TextEditorController controller) {
        inputControl = controller;
    }

    public void setEditorNetViewModel(StickerViewModel editorNetViewModel) {
        this.editorNetViewModel = editorNetViewModel;
        // Order: prepare the view model, post an empty TextStickerBean, make the first load unless
        // a retry is pending, then subscribe.
        this.editorNetViewModel.initEditor();
        this.editorNetViewModel.postTextStickers(new TextStickerBean());
        LoopRetryBean bean = this.editorNetViewModel.getLoopRetryData().getValue();
        if (bean == null || !bean.getRetry()) {
            loadStickers();
        }
        this.editorNetViewModel.getStickers().observe(this, stickers -> onStickerListLoaded(stickers));
        this.editorNetViewModel.getTextStickers().observe(this, beans -> handleStickerResult(beans));
        // Requires getContext() to be a FragmentActivity; the retry observer follows the
        // activity's lifecycle, not this view's.
        this.editorNetViewModel.getLoopRetryData().observe((FragmentActivity) getContext(), retryObserver);
    }
}
