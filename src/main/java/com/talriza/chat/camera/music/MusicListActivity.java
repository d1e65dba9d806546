/*
 * Hosts a music picker that loads a catalogue through MusicViewModel and shows one MusicFragment
 * per category in a ViewPager. The ViewPager is kept in step with a TabLayout and with a planar
 * tab menu that an expand/collapse panel reveals. onCreate runs initViews and then initData, which
 * starts loadData. The observed MusicDetail then either builds the tabs in onChanged or shows a
 * retry view that also waits for connectivity. Focusing the SearchView swaps in a
 * SearchMusicFragment and hides the pager views, recording what was visible so that closing the
 * search can restore them. categoryList, categoryFragments and tabTitles share indexes with pager
 * positions, and pendingRefresh carries "tab was playing" across pause/resume and search sessions
 * so playback is touched once on return.
 */
package com.talriza.chat.camera.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.animation.ExpandAnimator;
import app.base.page.BaseClickActivity;
import app.camera.music.MusicPlaybackCallback;
import app.camera.music.MusicProgressListener;
import app.dialog.CardStateHolder;
import app.norvolin.ShareConfig;
import app.music.MusicSearchViewModel;
import app.music.MusicViewModel;
import app.music2.MusicFragment;
import app.music2.SearchMusicFragment;

import app.util2.AndroidUtils;

import ui.dimen.DisplayUtils;

import com.google.android.material.tabs.TabLayout;
import com.tn.lib.view.DefaultView;
import com.tn.lib.view.LoadingAnimView;
import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.music.bean.MusicDetail;
import com.talriza.chat.camera.music.common.MusicPlayerManager;
import com.talriza.chat.camera.music.database.db.QueryRecentInfo;
import com.talriza.chat.camera.music.widget.PlanarTexView;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.camera.recorder.widget.view.TabScrollView;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.discover.viewmodel.CategoryRetryBean;
import com.talriza.chat.utils.CommonUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends BaseClickActivity
        implements
        MusicProgressListener,
        Observer<MusicDetail>,
        CardStateHolder.ClickListener,
        TabScrollView.OnScrollChangedListener,
        SearchView.OnQueryTextListener {

    /**
     * Read in initToolBar; when the extra is absent it defaults to true, so local music and the
     * extra "all" tab are enabled unless the caller turns them off.
     */
    private static final String INTENT_KEY_ENABLE_LOCAL = "INTENT_KEY_ENABLE_LOCAL";
    /**
     * Put as true on the result built by cancelMusicSelection, alongside emptied music fields.
     */
    private static final String INTENT_KEY_CANCEL_MUSIC = "INTENT_KEY_CANCEL_MUSIC";
    /**
     * Rebuilt by populateTabs in the same order as categoryList and tabTitles, so index i is pager
     * page i, tab i and category i; the pager adapter serves fragments straight from this list.
     */
    private final List<MusicFragment> categoryFragments = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();
    /**
     * Decides whether populateTabs prepends two synthetic categories (all, default) or only
     * default, and therefore whether the start tab is 1 or 0.
     */
    private boolean enableLocalMusic = true;
    /**
     * Taken from the latest successful response and then mutated in place by populateTabs, so
     * buildPageLog can map a pager index straight to a category id.
     */
    private List<MusicDetail.MusicCategory> categoryList;
    /**
     * First page of music from the response; setupViewPager hands it only to the fragment at the
     * start tab.
     */
    private List<MusicQuery.MediaEntity> mediaList;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DefaultView defaultView;
    private LoadingAnimView loadingView;
    private PlanarTexView planarTabView;
    private View confirmView;
    private View cancelView;
    /**
     * Built lazily on first expand or collapse, because it captures the scroll view's measured
     * height, which is only known after layout.
     */
    private ExpandAnimator musicPanelHelper;
    private View shadowView;
    private NestedScrollView contentScrollView;
    /**
     * Guards registration of the connectivity observer so repeated failures register it once;
     * resetState clears it.
     */
    private boolean emptyViewShown;
    private MusicViewModel musicViewModel;
    private View selectedMusicBar;
    private TextView selectedMusicTextView;
    /**
     * Current selection passed in by the caller; forwarded to LocalMusicActivity and cleared by
     * cancelMusicSelection.
     */
    private String selectedMusicId;
    private String selectedMusicTitle;
    private View searchPanelView;
    private SearchMusicFragment searchResultFragment;
    private MusicSearchViewModel searchViewModel;
    /**
     * Set when a history entry fills the query, so that the next submit is flagged as coming from
     * history; onQueryTextSubmit clears it after use.
     */
    private boolean searchFromHistory;
    private SearchView searchView;
    /**
     * Set by hideViewsForFragment and consumed by restoreViews, so each view comes back only if it
     * was visible before the search opened.
     */
    private boolean scrollViewWasVisible;
    private boolean emptyViewWasVisible;
    /**
     * True when the current tab was playing at pause time or when search opened; onResume or
     * restoreViews then call pauseOrPlay on that tab once and reset it.
     */
    private boolean pendingRefresh;
    /**
     * Index into categoryFragments of the selected page, updated in onPageSelected.
     */
    private int currentTabPosition;
    /**
     * Mostly used as a non-null gate; the code that acts on a tab reads categoryFragments at
     * currentTabPosition instead.
     */
    private MusicFragment currentFragment;

    /**
     * initToolBar must run first so enableLocalMusic is read from the intent before any data
     * arrives, and styleSearchView must run before the editor lookup below because it assigns
     * searchView.
     */
    private void initViews() {
        initToolBar();
        initTabLayout();
        styleSearchView();

        viewPager = findViewById(R.id.viewpager);
        defaultView = findViewById(R.id.view_default);

        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        cancelView = findViewById(R.id.tv_cancel);
        shadowView = findViewById(R.id.icon_shadow);
        cancelView.setOnClickListener(this);
        planarTabView = findViewById(R.id.detail_overflow_menu);
        loadingView = findViewById(com.talriza.chat.net.R.id.progress_bar);
        contentScrollView = findViewById(R.id.content_scroll_view);
        contentScrollView.setOnClickListener(this);
        searchPanelView = findViewById(R.id.cancel_selected_music_btn);
        searchPanelView.setOnClickListener(this);
        findViewById(R.id.cancel_cover_selected).setOnClickListener(this);
        selectedMusicTextView = findViewById(R.id.tv_search);
        selectedMusicBar = findViewById(R.id.music_selected_layout);
        selectedMusicBar.setVisibility(View.GONE);

        // The editor listener also sees IME search and Enter when the query is blank, a case the
        // query-text listener does not get, so a blank query just drops focus here.
        SearchView.SearchAutoComplete searchEditText = searchView.findViewById(com.appsflyer.R.id.search_src_text);
        searchEditText.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Consumes IME search or Enter by trimming the query and delegating to onQueryTextSubmit; for
     * example, "  jazz  " is submitted as "jazz". Any other action returns false so the editor
     * keeps its default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String text = searchView.getQuery().toString().trim();
            if (TextUtils.isEmpty(text)) {
                searchView.clearFocus();
                return true;
            }
            return onQueryTextSubmit(text.trim());
        }
        return false;
    }

    /**
     * populateTabs runs first, so the fragment and title lists are fresh before the adapter reads
     * them; with one tab or none, the pager is left untouched.
     */
    private void setupViewPager() {
        populateTabs();
        if (categoryFragments.size() <= 1) {
            return;
        }
        // After populateTabs, index 0 is "all" and 1 is "default" when local music is on,
        // otherwise 0 is "default". With server categories [Pop, Rock] and local enabled, the tabs
        // are All, Default, Pop, Rock and the initial music goes to Default at index 1.
        int startTabPosition = enableLocalMusic ? 1 : 0;
        categoryFragments.get(startTabPosition).appendList(mediaList);

        // The adapter reads count, titles and fragments live from the shared lists, so they must
        // not change without a new adapter being set.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return categoryFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
            }


            @Override
            public Fragment getItem(int position) {
                return categoryFragments.get(position);
            }
        });
        // Earlier listeners are removed before re-adding them, so reloads from a retry or a
        // connectivity change do not stack duplicate page listeners.
        viewPager.clearOnPageChangeListeners();
        // Moves the tab indicator when the user swipes pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // reportPageLog reads viewPager.getCurrentItem, so it logs the newly selected
                // page. currentFragment is then taken at the old currentTabPosition before that
                // index is overwritten.
                reportPageLog();
                currentFragment = categoryFragments.get(currentTabPosition);
                currentTabPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tabs are rebuilt from tabTitles each time. The final setCurrentItem then selects the
        // start page, and the page listener selects its tab.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
        }
        viewPager.setCurrentItem(startTabPosition);
    }

    /**
     * If the network type reads "none", the system settings are opened instead of retrying;
     * otherwise the catalogue is requested again.
     */
    private void onTipClick(View v) {
        //点击触发接口的重新请求
        StatisticsManager.onEvent(100081);
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(this), "none")) {
            CommonUtils.openSettings(this);
        } else {
            loadData();
        }
    }

    /**
     * Hides the retry view and shows the spinner before requesting. The activity observes as an
     * Observer<MusicDetail>; LiveData ignores a second observe of the same observer with the same
     * owner, so repeat calls do not duplicate deliveries.
     */
    private void loadData() {
        hideEmptyView();
        showLoading();
        musicViewModel.getMusicDetail().observe(this, this);
        musicViewModel.loadMusicDetail(
                1,
                0,
                1
        );
    }

    /**
     * The current selection is forwarded only when it is a real title, not the "select music"
     * placeholder string. Request code 2001 is matched in onActivityResult, which relays an OK
     * result and finishes.
     */
    private void openLocalMusic() {
        Intent localMusicIntent = new Intent(this, LocalMusicActivity.class);
        if (!TextUtils.isEmpty(selectedMusicTitle)
                && !getResources().getString(R.string.main_tab_select_music).equals(selectedMusicTitle)) {
            localMusicIntent.putExtra("INTENT_MUSIC_TITLE", selectedMusicTitle);
            localMusicIntent.putExtra("INTENT_MUSIC_ID", selectedMusicId);
        }
        startActivityForResult(localMusicIntent, 2001);
    }

    /**
     * Expands the panel that shows the planar tab menu; see initMusicPanelHelper for how selection
     * is synced.
     */
    private void showMusicPanel() {
        initMusicPanelHelper();
        musicPanelHelper.expand();
    }

    private void hideMusicPanel() {
        initMusicPanelHelper();
        musicPanelHelper.collapse();
    }

    /**
     * Each inner SearchView view is looked up by the support library id and null-checked, so a
     * layout without that view is skipped rather than crashing. The text is set to 14sp and the
     * icon to 16dp.
     */
    private void styleSearchView() {
        searchView = findViewById(R.id.transparent_search_view);
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
        AutoCompleteTextView searchText = searchView.findViewById(com.appsflyer.R.id.search_src_text);
        if (searchText != null) {
            searchText.setPadding(0, 0, 0, 0);
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            searchText.setTextColor(androidx.core.content.ContextCompat.getColor(this, com.talriza.chat.net.R.color.cl32));
            searchText.setHintTextColor(androidx.core.content.ContextCompat.getColor(this, com.talriza.chat.net.R.color.cl35));
        }
        LinearLayout searchFrame = searchView.findViewById(com.appsflyer.R.id.search_edit_frame);
        if (searchFrame != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchFrame.getLayoutParams();
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
            layoutParams.setMargins(0, 0, 0, 0);
            searchFrame.setLayoutParams(layoutParams);
        }
        ImageView searchIcon = searchView.findViewById(com.appsflyer.R.id.search_mag_icon);
        if (searchIcon != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchIcon.getLayoutParams();
            layoutParams.width = DisplayUtils.INSTANCE.dpToPx(this, 16.0F);
            layoutParams.height = DisplayUtils.INSTANCE.dpToPx(this, 16.0F);
            layoutParams.setMarginStart(DisplayUtils.INSTANCE.dpToPx(this, 12.0F));
            layoutParams.setMarginEnd(DisplayUtils.INSTANCE.dpToPx(this, 4.0F));
            layoutParams.setMargins(0, 0, 0, 0);
            searchIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * Gaining focus refreshes the search model and shows the results fragment. Losing focus closes
     * search only if the cancel control is not showing; once results are up, they stay until
     * cancel or back.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            if (searchViewModel != null) {
                searchViewModel.postRefresh();
            }
            showSearchResultFragment();
        } else {
            if (searchPanelView == null || searchPanelView.getVisibility() != View.VISIBLE) {
                hideSearchPanel();
            }
        }
    }

    /**
     * Takes snapshots before hiding: whether the scroll view and the retry view were visible, and
     * whether the current tab was playing. restoreViews later uses these flags to undo exactly
     * what was hidden.
     */
    private void hideViewsForFragment() {
        if (contentScrollView.getVisibility() == View.VISIBLE) {
            contentScrollView.setVisibility(View.GONE);
            scrollViewWasVisible = true;
        } else {
            scrollViewWasVisible = false;
        }

        if (currentFragment != null) {
            MusicFragment fragment = categoryFragments.get(currentTabPosition);
            if (fragment != null) {
                pendingRefresh = fragment.isMusicPlaying();
            }
        }
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        confirmView.setVisibility(View.INVISIBLE);
        cancelView.setVisibility(View.INVISIBLE);
        if (defaultView != null && defaultView.getVisibility() == View.VISIBLE) {
            emptyViewWasVisible = true;
            defaultView.setVisibility(View.GONE);
        } else {
            emptyViewWasVisible = false;
        }
    }

    /**
     * The cancel control and postClose run only on the transition to visible. The fragment is
     * created once and reused.
     */
    private void showSearchResultFragment() {
        if (searchPanelView != null && searchPanelView.getVisibility() != View.VISIBLE) {
            searchPanelView.setVisibility(View.VISIBLE);
            if (searchViewModel != null) {
                searchViewModel.postClose();
            }
        }

        if (searchResultFragment == null) {
            searchResultFragment = new SearchMusicFragment();
        }
        try {
            if (!searchResultFragment.isAdded()) {
                // commitNow applies synchronously, so the isAdded and isVisible checks in later
                // calls see the new state at once.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.search_music_container, searchResultFragment)
                        .commitNow();
                hideViewsForFragment();
            } else {
                if (!searchResultFragment.isVisible()) {
                    getSupportFragmentManager().beginTransaction().show(searchResultFragment).commitNow();
                    hideViewsForFragment();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of showSearchResultFragment. The player is stopped and the page view logged only
     * when the results fragment was actually visible, so calling this repeatedly has no extra
     * effect.
     */
    private void hideSearchPanel() {
        if (searchPanelView != null && searchPanelView.getVisibility() != View.GONE) {
            searchPanelView.setVisibility(View.GONE);
            if (searchViewModel != null) {
                searchViewModel.closeSearch();
            }
        }
        if (searchResultFragment != null && searchResultFragment.isVisible()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(searchResultFragment)
                    .commitNow();
            restoreViews();
            MusicPlayerManager.INSTANCE.stop();
            logPageView();
        }
    }

    /**
     * The confirm control returns only if AndroidUtils.shouldShowConfirm() allows it, and the
     * cancel control is not restored here. Each snapshot flag is reset once consumed.
     */
    private void restoreViews() {
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        if (AndroidUtils.shouldShowConfirm()) {
            confirmView.setVisibility(View.VISIBLE);
        }
        if (defaultView != null && emptyViewWasVisible) {
            emptyViewWasVisible = false;
            defaultView.setVisibility(View.VISIBLE);
        }
        if (currentFragment != null && pendingRefresh) {
            pendingRefresh = false;
            MusicFragment fragment = categoryFragments.get(currentTabPosition);
            fragment.pauseOrPlay();
        }
        if (contentScrollView.getVisibility() == View.GONE && scrollViewWasVisible) {
            scrollViewWasVisible = false;
            contentScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Styled as the network-failure view with 38dp side and 88dp top padding. The first call also
     * starts watching connectivity, so onConnectivityAvailable can reload without a tap.
     */
    private void showEmptyView() {
        defaultView.setVisibility(View.VISIBLE);
        defaultView.setPadding(
                AndroidUtils.dpToPxInt(this, 38),
                AndroidUtils.dpToPxInt(this, 88),
                AndroidUtils.dpToPxInt(this, 38),
                0
        );
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_NO_BTN);
        defaultView.setTitleText(getString(R.string.music_decking_network_failed));
        defaultView.setDescText(getString(R.string.txt_retry_desc));
        defaultView.setTipOperationText(getString(R.string.retry_txt));
        defaultView.setDefaultImage(R.mipmap.no_data);
        defaultView.setTipOperationClickListener(this::onTipClick);
        if (!emptyViewShown) {
            emptyViewShown = true;
            observeConnectivity(true);
        }
    }

    private void hideEmptyView() {
        if (defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers calls made before initViews has found the view.
     */
    @Override
    protected synchronized void showLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
    }

    @Override
    protected synchronized void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
    }

    /**
     * Lets the next failure register the connectivity observer again.
     */
    private void resetState() {
        emptyViewShown = false;
        removeConnectivityObserver();
    }

    /**
     * Reloads the catalogue through the same path as the first load.
     */
    @Override
    public void onItemClick(View v, int position) {
        loadData();
    }

    /**
     * setQuery with submit=true fires onQueryTextSubmit at once, so the flag must be set before
     * that call to mark the search as coming from history.
     */
    private void applySearchHistory(QueryRecentInfo historyInfo) {
        if (historyInfo != null && historyInfo.getName() != null) {
            if (searchView != null) {
                searchFromHistory = true;
                searchView.setQuery(historyInfo.getName(), true);
            }
        }
    }

    /**
     * Besides the title and back action, this reads the local-music extra; the right action is
     * shown only when local music is enabled.
     */
    private void initToolBar() {
        ToolBar toolBar = findViewById(R.id.music_toolbar);
        toolBar.setTitleText(R.string.home_camera_bottom_menu_music);
        toolBar.setIvBackOnClickListener(this::onBackClick);

        enableLocalMusic = getIntent().getBooleanExtra(INTENT_KEY_ENABLE_LOCAL, true);
        if (enableLocalMusic) {
            toolBar.setRightActionText(R.string.local_music_title);
            toolBar.setRightActionTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl34));
            toolBar.setRightActionVisible(View.VISIBLE);
            toolBar.setTvRightActionOnClickListener(this::onLocalMusicClick);
        }
    }

    /**
     * The confirm control expands the panel; the cancel control and a tap on the scroll view
     * collapse it.
     */
    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                showMusicPanel();
                break;
            case R.id.cancel_cover_selected:
                cancelMusicSelection();
                break;
            case R.id.cancel_selected_music_btn:
                clearSearch();
                break;
            case R.id.tv_cancel:
            case R.id.content_scroll_view:
                hideMusicPanel();
                break;
        }
    }

    /**
     * Id -1 marks the synthetic "all" tab; buildPageLog reports this id for that page.
     */
    private MusicDetail.MusicCategory createAllCategory() {
        MusicDetail.MusicCategory allCategory = new MusicDetail.MusicCategory();
        allCategory.category_id = -1;
        allCategory.title = getString(R.string.txt_music_all);
        return allCategory;
    }

    /**
     * Id 0 marks the default tab, which receives the initial music list; onRefreshData and
     * loopRetry also single out category id 0.
     */
    private MusicDetail.MusicCategory createDefaultCategory() {
        MusicDetail.MusicCategory defaultCategory = new MusicDetail.MusicCategory();
        defaultCategory.category_id = 0;
        defaultCategory.title = getString(R.string.txt_music_default);
        return defaultCategory;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onLocalMusicClick(View v) {
        openLocalMusic();
    }

    /**
     * Must run after initViews, because readMusicExtras uses selectedMusicBar and planarTabView
     * gets its listener here. Both view models are activity-scoped, and both retry streams go to
     * loopRetry.
     */
    private void initData() {
        readMusicExtras(getIntent());

        planarTabView.setListener(this);
        musicViewModel = new ViewModelProvider(this).get(MusicViewModel.class);
        searchViewModel = new ViewModelProvider(this).get(MusicSearchViewModel.class);
        searchViewModel.getSelectedMusic().observe(this, this::applySearchHistory);
        searchViewModel.getLoadingEvent().observe(this, this::hideKeyboardOnFocus);
        searchViewModel.getLoopRetryData().observe(this, this::loopRetry);
        musicViewModel.getRetryData().observe(this, this::loopRetry);

        loadData();
    }

    /**
     * A true loading event drops focus from the search box.
     */
    private void hideKeyboardOnFocus(Boolean v) {
        if (v != null && v) {
            if (searchView != null) {
                searchView.clearFocus();
            }
        }
    }

    /**
     * Returns RESULT_OK with the cancel flag and emptied music fields but does not finish.
     * music_id falls back to the title when the id is empty, and the statistics event gets the
     * same value before both fields are cleared.
     */
    private void cancelMusicSelection() {
        Intent cancelIntent = new Intent();
        cancelIntent.putExtra(INTENT_KEY_CANCEL_MUSIC, true);
        cancelIntent.putExtra("mucenter_verticalsic_path", "");
        cancelIntent.putExtra("music_start_time", 0);
        cancelIntent.putExtra("music_total_time", 0);
        cancelIntent.putExtra("music_title", "");
        cancelIntent.putExtra("music_select_local", 0);
        cancelIntent.putExtra("music_id", TextUtils.isEmpty(selectedMusicId) ? selectedMusicTitle : selectedMusicId);
        cancelIntent.putExtra("music_cover_url", "");
        cancelIntent.putExtra("music_need_crop", 0);
        setResult(Activity.RESULT_OK, cancelIntent);
        if (selectedMusicBar != null) {
            selectedMusicBar.setVisibility(View.GONE);
        }
        String musicTitle = TextUtils.isEmpty(selectedMusicId) ? selectedMusicTitle : selectedMusicId;
        StatisticsManager.onEventWithParams(100167, null, musicTitle, null, null);
        selectedMusicId = null;
        selectedMusicTitle = null;
    }

    /**
     * Called on create and on every new intent. The bar is shown only for a non-empty title that
     * differs from the placeholder string; selectedMusicBar must already be found.
     */
    private void readMusicExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        selectedMusicId = intent.getStringExtra("INTENT_MUSIC_ID");
        selectedMusicTitle = intent.getStringExtra("INTENT_MUSIC_TITLE");
        if (!TextUtils.isEmpty(selectedMusicTitle)
                && !getResources().getString(R.string.main_tab_select_music).equals(selectedMusicTitle)) {
            if (selectedMusicTextView != null) {
                selectedMusicTextView.setText(getResources().getString(R.string.selected_music_txt, selectedMusicTitle));
            }
            selectedMusicBar.setVisibility(View.VISIBLE);
        } else {
            selectedMusicBar.setVisibility(View.GONE);
        }
    }

    /**
     * Any progress update collapses the panel.
     */
    @Override
    public void onProgressUpdated(int position) {
        hideMusicPanel();
    }

    /**
     * Only code 0 counts as success; anything else, including null, hides confirm and cancel and
     * shows the retry view. The spinner is hidden in both cases.
     */
    @Override
    public void onChanged(MusicDetail musicDetail) {
        hideLoading();
        if (musicDetail != null && musicDetail.code == 0) {
            hideEmptyView();
            MusicDetail.Data data = musicDetail.data;
            // data, category_list and music_list are dereferenced without checks on the success
            // path.
            categoryList = data.category_list.list;
            mediaList = data.music_list.list;
            setupViewPager();
            confirmView.setVisibility(View.VISIBLE);
        } else {
            confirmView.setVisibility(View.INVISIBLE);
            cancelView.setVisibility(View.INVISIBLE);
            showEmptyView();
        }
    }

    /**
     * Sends the page view through the base class, with the category of the current page.
     */
    @Override
    protected void logPageView() {
        super.pvLog(buildPageLog());
    }

    /**
     * Logs the selection event straight through LogManager, using the page id as code.
     */
    private void reportPageLog() {
        LogRecord record = buildPageLog();
        LogManager.INSTANCE.logEvent(record.code, getClsName(), record);
    }

    /**
     * Clamps the pager index to the last category; with 4 categories and current item 5, it logs
     * category 3. A null or empty list throws inside the try, leaving a record with only the code.
     * A null entry is logged as "-1".
     */
    private LogRecord buildPageLog() {
        LogRecord record = new LogRecord();
        try {
            record.code = getPageId();
            int index = viewPager == null ? 0 : viewPager.getCurrentItem();
            if (index >= categoryList.size()) {
                index = categoryList.size() - 1;
            }

            MusicDetail.MusicCategory category = categoryList.get(index);
            record.host = (category == null ? "-1" : String.valueOf(category.category_id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return record;
    }

    /**
     * Moves the pager to the tab chosen in the planar menu.
     */
    public void applyPlanarSelection() {
        viewPager.setCurrentItem(planarTabView.getSelectPosition());
    }

    /**
     * Mirrors the current tab into the planar menu before it is shown.
     */
    public void syncPlanarSelection() {
        planarTabView.setSelectPosition(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onScrolled(int scrollX, int scrollY) {}

    /**
     * The height is captured once, at the first call, from contentScrollView's measured height.
     */
    private void initMusicPanelHelper() {
        if (musicPanelHelper == null) {
            musicPanelHelper = new ExpandAnimator();
            musicPanelHelper.prepare(
                    contentScrollView.getMeasuredHeight(),
                    contentScrollView,
                    cancelView,
                    shadowView,
                    confirmView,
                    tabLayout,
                    planarTabView
            );
            // The panel animator reports the start of an expansion as onStop and the end of a
            // collapse as onStart.
            musicPanelHelper.setListener(new MusicPlaybackCallback() {
                @Override
                public void onStart() {
                    applyPlanarSelection();
                }

                @Override
                public void onStop() {
                    syncPlanarSelection();
                }
            });
        }
    }

    /**
     * The null check is needed because this runs in initViews before viewPager is found, so early
     * selection callbacks must not touch it.
     */
    private void initTabLayout() {
        tabLayout = findViewById(R.id.tablayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (viewPager == null)
                    return;
                setTabTextBold(tab, true);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabTextBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }


    /**
     * Prepends synthetic categories into categoryList itself, so later pager indexes line up with
     * categoryList in buildPageLog. A null list leaves the old fragments and titles untouched.
     */
    private void populateTabs() {
        if (categoryList == null) {
            return;
        }
        if (enableLocalMusic) {
            categoryList.add(0, createAllCategory());
            categoryList.add(1, createDefaultCategory());
        } else {
            categoryList.add(0, createDefaultCategory());
        }
        categoryFragments.clear();
        tabTitles.clear();
        // Each category gets a new fragment tagged with its category_id; titles are pushed to the
        // planar menu in the same order.
        for (MusicDetail.MusicCategory category : categoryList) {
            MusicFragment musicFragment = new MusicFragment();
            musicFragment.setPageInfo(this);
            musicFragment.setListType(category.category_id);
            categoryFragments.add(musicFragment);
            tabTitles.add(category.title);
        }
        planarTabView.setTextList(tabTitles);
    }


    @Override
    public int getPageId() {
        return 15;
    }

    /**
     * Clears the empty-view guard and the observer, then reloads the catalogue.
     */
    @Override
    public void onConnectivityAvailable() {
        super.onConnectivityAvailable();
        resetState();
        loadData();
    }

    /**
     * Retries of type 85 reach the base handler only for a CategoryRetryBean with id 0; every
     * other non-null type is forwarded.
     */
    @Override
    public void loopRetry(LoopRetryBean loopBean) {
        if (loopBean != null) {
            if (loopBean.getType() == 85) {
                Serializable any = loopBean.getAny();
                if (any instanceof CategoryRetryBean) {
                    if (((CategoryRetryBean) any).getId() == 0) {
                        super.loopRetry(loopBean);
                    }
                }
            } else {
                super.loopRetry(loopBean);
            }
        }
    }

    /**
     * For type 50 with retry set, the search is resumed with the current trimmed query when it is
     * non-empty. For type 85 with a CategoryRetryBean of id 0, the catalogue is requested with the
     * same arguments as loadData, but without the spinner.
     */
    @Override
    public void onRefreshData(LoopRetryBean loopBean) {
        if (loopBean != null && loopBean.getRetry() && searchViewModel != null
                && loopBean.getType() == 50) {
            String searchText = null;
            if (searchView != null) {
                searchText = searchView.getQuery().toString().trim();
            }
            if (searchText != null && !TextUtils.isEmpty(searchText)) {
                searchViewModel.continueSearch(searchText);
            }
        } else {
            if (loopBean != null && loopBean.getRetry() && musicViewModel != null
                    && loopBean.getType() == 85) {
                Serializable any = loopBean.getAny();
                if (any instanceof CategoryRetryBean) {
                    if (((CategoryRetryBean) any).getId() == 0) {
                        musicViewModel.loadMusicDetail(1, 0, 1);
                    }
                }
            }
        }
    }

    /**
     * The layout must be set before initViews looks up views, and initViews must precede initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        setTranslucentStatus(true, true);
        initViews();
        initData();
    }

    /**
     * Only refreshes the selected-music bar; tabs are not reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readMusicExtras(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Android delivers the result before onResume, so clearing pendingRefresh here stops onResume
     * from toggling playback after detail or shoot screens. The current tab's fragment also
     * receives the result. Code 2001 with OK relays the local-music result and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (categoryFragments.size() > 0) {
            if (requestCode == ShareConfig.MUSIC_DETAIL_REQUEST || requestCode == ShareConfig.MUSIC_SHOOT_REQUEST) {
                pendingRefresh = false;
            }
            currentFragment = categoryFragments.get(currentTabPosition);
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Records whether the current tab is playing, for onResume. When finishing, it releases the
     * player, removes the search fragment, drops the connectivity observer and unregisters each
     * tab's callbacks.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentFragment != null) {
            pendingRefresh = categoryFragments.get(currentTabPosition).isMusicPlaying();
        }
        if (isFinishing()) {
            MusicPlayerManager.INSTANCE.release();
            removeSearchResultFragment();
            resetState();
            for (MusicFragment fragment : categoryFragments) {
                if (fragment != null) {
                    fragment.unregisterCallbacks();
                }
            }
        }
    }

    /**
     * commitNow removes the fragment synchronously while the activity is finishing.
     */
    private void removeSearchResultFragment() {
        if (searchResultFragment != null && searchResultFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(searchResultFragment).commitNow();
        }
    }

    /**
     * Calls pauseOrPlay on the current tab once if it was playing at pause. The search fragment's
     * onResume is also invoked directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment != null) {
            if (pendingRefresh) {
                pendingRefresh = false;
                categoryFragments.get(currentTabPosition).pauseOrPlay();
            }
        }
        if (searchResultFragment != null) {
            searchResultFragment.onResume();
        }
    }

    /**
     * Skips the transition override for one device model string reported by osInfo; every other
     * model calls through.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        if (!"TECNO i7".equals(VshowApplication.osInfo.getModelNumber())) {
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Returns false so SearchView keeps its default handling after the model sees the text.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        if (searchViewModel != null) {
            searchViewModel.onQueryChanged(s);
        }
        return false;
    }

    /**
     * Passes the history flag with the query and clears it, so only one submit is marked as coming
     * from history. Returning true consumes the submit.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        if (searchViewModel != null) {
            searchViewModel.search(s, searchFromHistory);
            if (searchFromHistory) {
                searchFromHistory = false;
            }
        }
        if (searchView != null) {
            searchView.clearFocus();
        }
        return true;
    }

    /**
     * setQuery with submit=false clears the text without firing a search before closing the panel.
     */
    private void clearSearch() {
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        hideSearchPanel();
    }

    /**
     * Back closes visible search results first; only otherwise does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchResultFragment == null || !searchResultFragment.isVisible()) {
            super.onBackPressed();
        } else {
            clearSearch();
        }
    }

    /**
     * Reaches TabLayout's private tab view and text view by field name through reflection. If
     * those names are not found, the exception is printed and the style is left unchanged.
     */
    private void setTabTextBold(TabLayout.Tab tab, boolean isBold) {
        try {
            Field field = tab.getClass().getDeclaredField("view");
            field.setAccessible(true);
            View tabView = (View) field.get(tab);
            if (tabView == null)
                return;
            Field fTextView = tabView.getClass().getDeclaredField("textView");
            fTextView.setAccessible(true);
            TextView mTextView = (TextView) fTextView.get(tabView);
            if (mTextView == null)
                return;
            if (isBold) {
                mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
