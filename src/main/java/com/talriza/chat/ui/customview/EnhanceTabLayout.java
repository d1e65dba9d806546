/*
 * Builds a styled tab strip by inflating a Material TabLayout inside this FrameLayout and giving
 * every tab a custom view, made of a label and an indicator view. Attributes are read once in
 * initView before the tabs are built; addTab then inflates each tab view and appends its name and
 * view to two lists indexed like the tabs. A listener registered in initView recolours labels and
 * shows or hides indicators on selection, and setupWithViewPager adds a ViewPagerTabListener that
 * also moves the pager and restyles the views. The static needTypeface flag is shared by all
 * instances and picks between a bold label with a drawable indicator and a plain background
 * colour.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import app.util2.AndroidUtils;
import com.talriza.chat.net.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnhanceTabLayout extends FrameLayout {

    private int tabBackgroundColor;
    private int selectedTextColor;
    private int unselectedTextColor;
    private int itemHeight;
    private int itemWidth;
    private int textSize;
    private int tabMode;

    private TabLayout tabLayout;
    /**
     * Filled together with customViews by addTab, so index i in both lists is tab position i;
     * setTabText keeps this list's entry in step with a renamed tab.
     */
    private List<String> tabNames;
    private List<View> customViews;

    int screenWidth;
    int screenHeight;

    /**
     * Static, so every instance and the nested listener read the same two sizes; they are passed
     * as sp by TextView.setTextSize.
     */
    private static float normalTextSize = 15;
    private static float smallTextSize = 13;

    /**
     * Static, so setNeedTypeface on one instance changes how tabs look in every EnhanceTabLayout.
     */
    private static boolean needTypeface = true;

    public EnhanceTabLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Inflated with no parent, so the layout's root params are dropped; the caller attaches the
     * view as a tab's custom view.
     */
    public static View getTabView(Context context, String tabName, int itemWidth, int itemHeight, int textSize) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.layout_category_txt, null);
        TextView txtView = tabView.findViewById(R.id.tv_tab_category);
        // itemWidth defaults to 0 in readAttributes, so unless the attribute is set the indicator
        // keeps the size from its layout file.
        if (itemWidth > 0) {
            View view = tabView.findViewById(R.id.ll_tab_point);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            view.setLayoutParams(lp);
        }
        txtView.setTextSize(textSize);
        txtView.setText(tabName);
        return tabView;
    }

    static boolean getNeedTypeface() {
        return needTypeface;
    }

    private void initView(Context context, AttributeSet attrs) {
        // Runs first so tabMode and the colours are set before the TabLayout is configured and
        // before the listener can use them.
        readAttributes(context, attrs);

        tabNames = new ArrayList<>();
        customViews = new ArrayList<>();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.enhance_tab_layout, this, true);
        tabLayout = root.findViewById(R.id.enhance_tab_layout);
        // Only the value 1 gives fixed tabs; any other value, including the default 2, gives
        // scrollable tabs.
        tabLayout.setTabMode(tabMode == 1 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View customView = tabLayout.getTabAt(i).getCustomView();
                    // A tab with no custom view ends the whole pass, so later tabs keep their
                    // previous styling.
                    if (customView == null) {
                        return;
                    }
                    TextView txtView = customView.findViewById(R.id.tv_tab_category);
                    View view = customView.findViewById(R.id.ll_tab_point);
                    if (!EnhanceTabLayout.getNeedTypeface()) {
                        // The cast requires the indicator's parent in layout_category_txt to be a
                        // RelativeLayout.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // This scales a fixed width once, from its first value. For example, 150
                        // px becomes 80 px.
                        if (lp.width > 0 && view.getTag() == null) {
                            // The tag keeps the original width and marks the view as shrunk, so
                            // repeated selections don't shrink it again.
                            view.setTag(lp.width);
                            lp.width = (int) (lp.width * 0.53333336f);
                            view.setLayoutParams(lp);
                        }
                    }
                    // Only the selected position gets the selected colour and a visible indicator;
                    // all others are coloured unselected and hidden, keeping their space.
                    if (i == tab.getPosition()) {
                        txtView.setTextColor(selectedTextColor);
                        if (getNeedTypeface()) {
                            view.setBackgroundResource(R.drawable.ic_yoshow_tab_point);
                        } else {
                            view.setBackgroundResource(2131232105);
                        }
                        view.setVisibility(View.VISIBLE);
                    } else {
                        txtView.setTextColor(unselectedTextColor);
                        view.setVisibility(View.INVISIBLE);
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
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Each getColor/getDimension index below is a position in this styleable array; the second
        // argument is the fallback used when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.talriza.chat.R.styleable.EnhanceTabLayout);
        tabBackgroundColor = ta.getColor(
                0,
                context.getResources().getColor(R.color.color_ffffff));
        unselectedTextColor = ta.getColor(
                4,
                context.getResources().getColor(R.color.color_929dad));
        selectedTextColor = ta.getColor(
                3,
                context.getResources().getColor(R.color.color_ffffff));
        // Defaults to 1 px, which only applies when itemWidth is also set, since getTabView
        // resizes the indicator only then.
        itemHeight = ta.getDimensionPixelSize(
                1,
                1);
        itemWidth = ta.getDimensionPixelSize(
                2,
                0);
        screenWidth = AndroidUtils.getScreenWidth(context);
        screenHeight = AndroidUtils.getScreenHeight(context);
        // 480px-wide screens get the smaller text size
        textSize = screenWidth == 480 ? (int) smallTextSize : (int) normalTextSize;
        tabMode = ta.getInt(6, 2);
        // Must come after the last read, because a recycled TypedArray can't be queried.
        ta.recycle();
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener onTabSelectedListener) {
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Name, view and tab are added in the same order, so the three stay aligned by position.
     */
    public void addTab(String tabName) {
        tabNames.add(tabName);
        View tabView = getTabView(getContext(), tabName, itemWidth, itemHeight, textSize);
        customViews.add(tabView);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
    }

    public String getTabName(int position) {
        // Returns null for any position outside the recorded names instead of throwing.
        if (tabNames == null || tabNames.size() <= position || position < 0)
            return null;

        return tabNames.get(position);
    }

    /**
     * Restyles only the first tab's view to look selected; it doesn't select the tab in the
     * TabLayout or change indicator visibility.
     */
    public void setDefaultSelect() {
        if (tabLayout == null)
            return;
        List<View> views = getCustomViewList();
        if (views == null || views.size() == 0)
            return;

        View root = views.get(0);
        if (root == null) {
            return;
        }
        TextView txtView = root.findViewById(R.id.tv_tab_category);
        View view = root.findViewById(R.id.ll_tab_point);
        txtView.setTextColor(selectedTextColor);

        if (screenWidth == 480) {
            txtView.setTextSize(smallTextSize);
        } else {
            txtView.setTextSize(normalTextSize);
        }
        // With needTypeface the first label is bolded and given the drawable indicator; otherwise
        // the indicator is filled with the attribute background colour.
        if (needTypeface) {
            txtView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view.setBackgroundResource(R.drawable.ic_yoshow_tab_point);
        } else {
            view.setBackgroundColor(tabBackgroundColor);
        }
    }

    public void setNeedTypeface(boolean need) {
        needTypeface = need;
    }

    /**
     * Returns the live list, so callers that modify it also change what the listeners iterate.
     */
    public List<View> getCustomViewList() {
        return customViews;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        // Links one way: selecting a tab moves the pager, and this listener runs alongside the one
        // added in initView.
        tabLayout.addOnTabSelectedListener(new ViewPagerTabListener(viewPager,this));
    }

    public void setTabText(int position, CharSequence text) {

        if (tabLayout == null)
            return;
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            // Sets the Tab's own text as well as the custom label, so both show the new text.
            tab.setText(text);
            View customView = tab.getCustomView();
            TextView txtView = customView == null ? null : (TextView) customView.findViewById(R.id.tv_tab_category);
            if (txtView != null)
                txtView.setText(text);
            // Names only exist for tabs added through addTab, so positions beyond that list leave
            // tabNames unchanged.
            if (position < tabNames.size())
                tabNames.set(position, text == null ? null : text.toString());
        }
    }

    /**
     * Selecting a tab moves the pager to that tab's position, then restyles every custom view:
     * size, colour, weight and indicator.
     */
    public static class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager pager;
        int screenWidth;
        int screenHeight;
        /**
         * Weak, so the pager's tab listener doesn't keep the layout alive; if it has been
         * collected, only the pager is moved.
         */
        private final WeakReference<EnhanceTabLayout> layoutRef;

        public ViewPagerTabListener(ViewPager viewPager, EnhanceTabLayout tabLayout) {
            pager = viewPager;

            // Measured once at construction; the 480 check below uses it to choose 13 instead of
            // 15.
            screenWidth = AndroidUtils.getScreenWidth(pager.getContext());
            screenHeight = AndroidUtils.getScreenHeight(pager.getContext());
            layoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Done before the layout lookup, so the page changes even when the layout reference
            // has been cleared.
            pager.setCurrentItem(tab.getPosition());
            EnhanceTabLayout tabLayout = layoutRef.get();
            if (tabLayout == null)
                return;
            List<View> views = tabLayout.getCustomViewList();
            if (views == null || views.size() == 0)
                return;

            // Walks customViews rather than the TabLayout's tabs; this relies on addTab keeping
            // both in the same order.
            for (int i = 0; i < views.size(); i++) {
                View root = views.get(i);
                if (root == null) {
                    // A null entry stops the pass, leaving later views as they were.
                    return;
                }
                TextView txtView = root.findViewById(R.id.tv_tab_category);
                View view = root.findViewById(R.id.ll_tab_point);
                if (i == tab.getPosition()) {
                    txtView.setTextColor(tabLayout.selectedTextColor);

                    if (screenWidth == 480) {
                        txtView.setTextSize(smallTextSize);
                    } else {
                        txtView.setTextSize(normalTextSize);
                    }
                    // Read from the static flag, so a change made through any instance takes
                    // effect here on the next selection.
                    if (getNeedTypeface()) {
                        txtView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        view.setBackgroundResource(R.drawable.ic_yoshow_tab_point);
                    } else {
                        view.setBackgroundColor(tabLayout.tabBackgroundColor);
                    }
                    view.setVisibility(VISIBLE);
                } else {
                    if (screenWidth == 480) {
                        txtView.setTextSize(smallTextSize);
                    } else {
                        txtView.setTextSize(normalTextSize);
                    }
                    // Without needTypeface, an unselected label's typeface is left as it was.
                    if (getNeedTypeface()) {
                        txtView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                    txtView.setTextColor(tabLayout.unselectedTextColor);
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
}
