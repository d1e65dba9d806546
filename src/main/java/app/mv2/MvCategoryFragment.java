/*
 * Loads MV categories from a shared view model and shows them as a row of tabs above a ViewPager
 * that holds one MvAllFragment page per category. When a result arrives, renderCategories sets
 * categoryCount, builds or refreshes the pager adapter, and rebuilds the tab rows. Page-scroll
 * callbacks then slide a TabIndicatorLayout between tab rows and scroll the tab strip so the
 * indicator stays in view. The fields selectedIndex, lastPosition, scrollState and maxScrollX
 * carry that state between the listener callbacks. Errors become toasts, and each page change is
 * logged with the current category id.
 */
package app.mv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.mvlist.bean.MvCategoryTabBean;
import com.talriza.chat.camera.recorder.widget.view.TabIndicatorLayout;
import com.talriza.chat.camera.recorder.widget.view.TabScrollView;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;

import app.mv.MvCategoryViewModel;
import app.mv.MvDetailViewModel;
import app.mv.ViewModelOwner;

import app.util2.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class MvCategoryFragment extends BaseFragment implements TabScrollView.OnScrollChangedListener {

    /**
     * Obtained once from the shared ViewModelOwner, so it survives view re-creation; its LiveData
     * observers are tied to the view lifecycle.
     */
    private MvCategoryViewModel categoryViewModel;
    private LoadingAnimView loadingView;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private TabScrollView tabScrollView;
    private FragmentPagerAdapter pagerAdapter;
    private TabIndicatorLayout tabIndicator;
    private List<CategoryTab> tabs;

    private List<MvCategoryTabBean.DataDTO> categories;
    /**
     * Page most recently selected, set by updateTabSelection and copied into lastPosition when a
     * drag or settle begins.
     */
    private int selectedIndex = 0;
    /**
     * Tab the indicator is moving from; syncIndicatorScroll moves it at most one step toward the
     * reported page per callback.
     */
    private int lastPosition = 0;
    /**
     * Indicator left edge recorded by initIndicator, used as the LTR baseline when scrolling the
     * tab strip.
     */
    private int indicatorLeft = 0;
    /**
     * Half the screen width minus 16dp, computed lazily on the first indicator move; 0 means not
     * yet computed.
     */
    private int centerOffset = 0;
    /**
     * Largest horizontal scroll of the tab strip; 0 means unknown, and moveIndicator then applies
     * no upper clamp.
     */
    private int maxScrollX = 0;
    private int scrollThird = 0;
    /**
     * Previous ViewPager scroll state, so handleScrollState can spot a settle that starts from
     * idle.
     */
    private int scrollState = 0;
    /**
     * Page count that the pager adapter's getCount() reads on every call.
     */
    private int categoryCount;

    private MvDetailViewModel errorViewModel;

    private final Observer<MvCategoryTabBean> categoryObserver = this::onCategoriesLoaded;
    private final Observer<OnErrorBean> errorObserver = this::handleError;

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public String getClsName() {
        return "MvCategoryFragment";
    }

    private PvLogParams buildPageLog() {
        PvLogParams record = new PvLogParams();
        record.code = getPageId();
        int pos = viewPager == null ? 0 : viewPager.getCurrentItem();
        MvCategoryTabBean.DataDTO category = categories == null || categories.isEmpty() ? null : categories.get(pos);
        // -2 means no category is loaded. A category id of -1 is logged as 0, so host is never
        // "-1".
        int cid = category == null ? -2 : category.getId();
        record.host = String.valueOf(cid == -1 ? 0 : cid);
        return record;
    }

    /**
     * Clamps the position into [0, size - 1] before reading. With 3 categories, 5 reads index 2
     * and -1 reads index 0. Returns null when nothing is loaded.
     */
    private MvCategoryTabBean.DataDTO getCategoryAt(int position) {
        if (categories == null || categories.isEmpty()) return null;
        position = Math.max(position, 0);
        position = Math.min(position, categories.size() - 1);
        return categories.get(position);
    }

    /**
     * Observers are registered before refresh() so the result is delivered here, and they detach
     * when the view is destroyed.
     */
    private void bindViewModel() {
        if (categoryViewModel == null) {
            categoryViewModel = MvCategoryViewModel.getInstance(ViewModelOwner.getInstance());
        }

        categoryViewModel.getCategoryResult().observe(getViewLifecycleOwner(), categoryObserver);
        categoryViewModel.getErrorResult().observe(getViewLifecycleOwner(), errorObserver);
        categoryViewModel.refresh();
    }

    private void bindViews(View root) {
        // A newly inflated view has no adapter yet, so clearing this makes setupPager build a
        // fresh one.
        pagerAdapter = null;
        tabContainer = root.findViewById(R.id.tabs_container);
        tabIndicator = root.findViewById(R.id.tab_indicator);
        viewPager = root.findViewById(R.id.viewpager);
        tabScrollView = root.findViewById(R.id.tab_scrollview);
        tabScrollView.setOnScrollChanged(this);
        loadingView = root.findViewById(R.id.loading_anim);
        // The loading animation runs until renderCategories receives non-null data.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
    }

    private void setupPager() {
        // The adapter is built once per view. getCount() returns the current categoryCount rather than a
        // value fixed at creation.
        if (pagerAdapter == null) {
            FragmentManager fragmentManager = getFragmentManager();
            // Without a FragmentManager no adapter is built, and the next category result tries
            // again.
            if (fragmentManager == null) return;
            // Behaviour flag 1 is FragmentPagerAdapter's resume-only-current-fragment mode.
            // getItem falls back to id -1 and an empty name when the category list is empty.
            pagerAdapter = new FragmentPagerAdapter(fragmentManager, 1) {
                @Override
                public Fragment getItem(int position) {
                    MvCategoryTabBean.DataDTO category = getCategoryAt(position);
                    return MvAllFragment.newInstance(category == null ? -1 : category.getId(), category == null ? "" : category.getCategoryName(), position);
                }

                @Override
                public int getCount() {
                    return categoryCount;
                }
            };
            if (categoryCount > 0) {
                // Keeps every category page alive instead of recreating pages on swipe.
                viewPager.setOffscreenPageLimit(categoryCount);
            }
            try {
                viewPager.setAdapter(pagerAdapter);
            } catch (IllegalStateException e) {
                // Leaves the adapter unset so a later render can try again.
                pagerAdapter = null;
                return;
            }
            // The listener is added only when the adapter is first attached, and the initial page
            // is logged straight away.
            viewPager.addOnPageChangeListener(pageChangeListener);
            reportCurrentPage();
        } else {
            // The existing adapter picks up the new categoryCount through getCount().
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs from a post on the first tab row, so that row has been laid out and its width is known.
     * It places the indicator only when it has not yet been positioned.
     */
    private void initIndicator() {
        if (this.tabIndicator.getMLeft() == 0) {
            int width = tabs.get(0).row.getWidth();
            this.tabIndicator.scroll(0, width);
        }
        this.indicatorLeft = this.tabIndicator.getMLeft();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            updateTabSelection(i);
            reportCurrentPage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            handleScrollState(state);
        }

        @Override
        public void onPageScrolled(int position, float offset, int pixel) {
            syncIndicatorScroll(position, offset, pixel);
        }
    };

    private void onTabClick(View view) {
        // The tag is the index set in renderCategories. Changing the page triggers onPageSelected,
        // which updates the tab styles.
        int position = (int) view.getTag(R.id.pager_tab_id);
        viewPager.setCurrentItem(position);
    }

    private void handleError(OnErrorBean error) {
        if (error != null) {
            // Code -99 shows the network-unavailable string; any other error shows its own
            // message.
            if (error.getCode() == -99) {
                showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            } else {
                showToast(error.getMsg());
            }
        }
    }

    /**
     * Chooses which pair of tabs to interpolate between. Swiping from page 2 toward 3 reports
     * position 2 with offset 0.4, which gives moveIndicator(2, 3, 0.4). A jump from lastPosition 2
     * to page 5 first steps lastPosition to 3. An offset of 0 then gives moveIndicator(3, 5, 1.0),
     * and a nonzero offset gives moveIndicator(3, 6, offset).
     */
    private void syncIndicatorScroll(int position, float offset, int pixelOffset) {
        if (position - lastPosition > 0) {
            lastPosition++;
        } else if (lastPosition - position > 0) {
            lastPosition--;
        }

        if (position == lastPosition) {
            moveIndicator(lastPosition, lastPosition + 1, offset);
        } else if (position > lastPosition) {
            if (offset == 0) {
                moveIndicator(lastPosition, position, 1.0F);
            } else {
                moveIndicator(lastPosition, position + 1, offset);
            }
        } else {
            // Moving backward, for example lastPosition 5 becomes 4 while position is 2 with
            // offset 0.3, gives moveIndicator(4, 2, 0.7).
            moveIndicator(lastPosition, position, 1 - offset);
        }
    }

    @Override
    public void onScrolled(int scrollX, int maxScroll) {
    }

    private void handleScrollState(int state) {
        // State 0 is idle. A drag, or a settle that starts from idle such as a tab click, begins a
        // new movement. The movement starts at the selected tab, and the maximum strip scroll is
        // re-measured as the last child's right edge minus the visible width.
        if ((scrollState == 0 && state == ViewPager.SCROLL_STATE_SETTLING) || (state == ViewPager.SCROLL_STATE_DRAGGING)) {
            lastPosition = selectedIndex;
            maxScrollX = tabScrollView.getChildAt(tabScrollView.getChildCount() - 1).getRight() - tabScrollView.getWidth();
        }
        scrollState = state;
    }

    /**
     * Only the selected title is selected and fake-bold. The index is kept for the next
     * handleScrollState.
     */
    private void updateTabSelection(int position) {
        int paddingEnd = AndroidUtils.dpToPxInt(getContext(), 16);
        for (int i = 0; i < tabs.size(); i++) {
            CategoryTab tab = tabs.get(i);
            if (i == position) {
                tab.titleView.setSelected(true);
                tab.titleView.getPaint().setFakeBoldText(true);
            } else {
                tab.titleView.setSelected(false);
                tab.titleView.getPaint().setFakeBoldText(false);
            }
        }
        //设置最后一个的右边距
        tabs.get(tabs.size() - 1).row.setPadding(0, 0, paddingEnd, 0);
        selectedIndex = position;
    }

    /**
     * Returns when either index is past the last tab, for example when moving from the last tab to
     * last + 1. Width is interpolated: widths 100 and 140 at 0.25 give 110.
     */
    private void moveIndicator(int startIndex, int endIndex, float itemScrollPercent) {
        if (tabs.size() <= startIndex || tabs.size() <= endIndex) return;
        if (scrollThird == 0) {
            scrollThird = tabScrollView.getWidth() / 3;
        }
        CategoryTab start = tabs.get(startIndex);
        CategoryTab end = tabs.get(endIndex);
        int startWidth = start.row.getWidth();
        int endWidth = end.row.getWidth();
        int distanceWidth = endWidth - startWidth;
        int currentWidth = (int) (startWidth + (distanceWidth * itemScrollPercent));

        if (centerOffset == 0) {
            centerOffset = AndroidUtils.getScreenWidth(getContext()) / 2 - AndroidUtils.dpToPxInt(getContext(), 16);
        }

        boolean rtl = AndroidUtils.isRtlLayout();
        int currentLeft = 0;
        int distanceLeft = 0;
        // In RTL, left offsets are measured back from the right edge of the container when it is
        // narrower than two centerOffsets, and otherwise from the scroll view's right edge.
        if (rtl) {
            int parentRight;
            if (tabContainer.getMeasuredWidth() < centerOffset * 2) {
                parentRight = tabContainer.getMeasuredWidth();
            } else {
                parentRight = tabScrollView.getMeasuredWidth();
            }

            currentLeft = parentRight - start.row.getRight();
            distanceLeft = parentRight - end.row.getRight();
        } else {
            currentLeft = start.row.getLeft();
            distanceLeft = end.row.getLeft();
        }

        // Linear interpolation of the left edge: lefts 50 and 250 at 0.5 give 150.
        int distanceLeftRes = (int) ((distanceLeft - currentLeft) * itemScrollPercent + currentLeft);
        tabIndicator.scroll(distanceLeftRes, currentWidth);

        int currentLeftFactToRight = tabIndicator.getMLeft(); //从左边往右边算回去的距离
        int finalCurrentLeftFactToRight;
        if (currentLeftFactToRight < centerOffset) {
            //1 在左面一个半屏以内
            finalCurrentLeftFactToRight = 0;
        } else {
            if (rtl) {
                finalCurrentLeftFactToRight = currentLeftFactToRight - centerOffset - AndroidUtils.dpToPxInt(getContext(), 20);
            } else {
                // For example, an indicator left of 800, centerOffset 500, indicatorLeft 20 and
                // 15dp of 45px give a scroll of 325.
                finalCurrentLeftFactToRight = currentLeftFactToRight - centerOffset - indicatorLeft + AndroidUtils.dpToPxInt(getContext(), 15);
            }
        }

        // The strip scroll is clamped to 0 and, once known, to maxScrollX.
        if (finalCurrentLeftFactToRight < 0) {
            finalCurrentLeftFactToRight = 0;
        }
        if (maxScrollX != 0 && finalCurrentLeftFactToRight > maxScrollX) {
            finalCurrentLeftFactToRight = maxScrollX;
        }
        tabScrollView.scrollTo(finalCurrentLeftFactToRight, 0);
    }

    private void renderCategories(MvCategoryTabBean beans) {
        // A null result leaves the loading animation running.
        if (beans == null) return;
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
        categories = new ArrayList<>();
        categories.addAll(beans.getData());
        // categoryCount must be set before setupPager so that the offscreen limit and getCount()
        // use the new count.
        categoryCount = 0;

        if (categories != null) {
            categoryCount = categories.size();
            // Runs after categoryCount is set, so the offscreen limit and getCount() see the new count.
            setupPager();

            if (tabs == null) {
                tabs = new ArrayList<>();
            } else {
                // Tab rows from an earlier result are discarded and rebuilt from scratch.
                tabs.clear();
            }

            if (tabContainer.getChildCount() > 0) {
                tabContainer.removeAllViews();
            }

            int position = 0;
            for (MvCategoryTabBean.DataDTO category : categories) {
                final CategoryTab tab = new CategoryTab();
                // Only the first tab starts selected; its post defers initIndicator until the row
                // is measured.
                if (position == 0) {
                    tab.titleView.setPadding(0, 0, 0, 0);
                    tab.titleView.setSelected(true);
                    tab.titleView.getPaint().setFakeBoldText(true);
                    tab.row.post(() -> {
                        initIndicator();
                    });
                }
                // onTabClick reads this index back to switch pages.
                tab.row.setTag(R.id.pager_tab_id, position);
                tabs.add(tab);
                tab.row.setOnClickListener(view -> onTabClick(view));
                tab.titleView.setText(category.getCategoryName());
                tabContainer.addView(tab.row);
                position++;
            }
            if (tabContainer.getChildCount() > 0) {
                tabContainer.getChildAt(0).setSelected(true);
            }
        }
    }

    private void reportCurrentPage() {
        // Passes the log for the page currently shown, with its category id as host, to the base
        // class's canReportEvent.
        canReportEvent(buildPageLog());
    }

    @Override
    public void retryRequest(LoopRetryBean beans) {
        // Only retry requests of type 75 reload the categories.
        if (beans != null && beans.getRetry() && categoryViewModel != null) {
            if (beans.getType() == 75) {
                if (categoryViewModel != null) {
                    categoryViewModel.refresh();
                }
            }
        }
    }

    @Override
    protected void trackPageView() {
        super.reportPageView(buildPageLog());

        //异常上报
        if (canReportPv()) {
            if (errorViewModel == null) {
                errorViewModel = MvDetailViewModel.getInstance(ViewModelOwner.getInstance());
            }
            // observeForever is not bound to a lifecycle, so onDestroy removes this observer. It
            // reuses the same handler as category errors.
            errorViewModel.getErrorData().observeForever(errorObserver);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mv_category, container, false);

        bindViews(view);
        bindViewModel();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pager listener and the forever observer are removed here because neither is bound to
        // the view lifecycle.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (errorViewModel != null) {
            errorViewModel.getErrorData().removeObserver(errorObserver);
        }
    }

    private void onCategoriesLoaded(MvCategoryTabBean data) {
        renderCategories(data);
    }
    /**
     * One tab row and its title. It is inflated with tabContainer's layout params but not
     * attached; renderCategories adds it.
     */
    class CategoryTab {
        View row;
        TextView titleView;

        public CategoryTab() {
            row = LayoutInflater.from(getContext()).inflate(R.layout.mv_category_tab, tabContainer, false);
            titleView = row.findViewById(R.id.tab_title);
        }
    }
}
