/*
 * A FrameLayout that inflates and wraps a Material TabLayout, giving every tab a custom title view
 * that shows icons or text. Selection is shown by recoloring the title and toggling an indicator
 * view, with the colors picked by a darkTheme flag that setDefaultSelect sets. setupWithViewPager
 * links tab selection and pager paging in both directions.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.net.R;

import app.util2.AndroidUtils;

public class VideoTabLayout extends FrameLayout {
    /**
     * Read by setTabState to pick colors; it stays false until setDefaultSelect is called.
     */
    private boolean darkTheme;
    private TabLayout tabLayout;

    public VideoTabLayout(Context context) {
        this(context, null);
    }

    public VideoTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public VideoTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // setup attrs
        setupAttributes(context, attrs);

        // inflate content
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true adds the content as children of this layout, so
        // findViewById can then locate the tab layout inside it.
        inflater.inflate(R.layout.layout_video_tab_content, this, true);
        tabLayout = findViewById(R.id.video_tabs);
    }

    private void setupAttributes(Context context, AttributeSet attrs) {
    }

    public void addTab(int startIcon) {
        // An icon id of 0 means no drawable on that side.
        this.addTab(startIcon, 0);
    }

    public void addTab(int startIcon, int endIcon) {
        View tabView = getTabView(getContext(), startIcon, endIcon);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
    }

    public void addTitleTab(int titleRes) {
        View tabView = getTabTitleView(getContext(), titleRes);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
    }

    public View getTabTitleView(Context context, int titleRes) {
        // Icon tabs and title tabs share this layout, so setTabState and setTabText can find
        // tabitem_title in either kind.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tabitem_title, null);
        TextView textView = view.findViewById(R.id.tabitem_title);
        textView.setText(titleRes);
        return view;
    }

    public View getTabView(Context context, int startIcon) {
        return getTabView(context, startIcon, 0);
    }

    public View getTabView(Context context, int startIcon, int endIcon) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tabitem_title, null);
        TextView textView = view.findViewById(R.id.tabitem_title);
        // In RTL layouts the two icons swap sides, so startIcon stays at the reading start.
        if (AndroidUtils.isRtlLayout()){
            textView.setCompoundDrawablesWithIntrinsicBounds(endIcon, 0, startIcon, 0);
        }else {
            textView.setCompoundDrawablesWithIntrinsicBounds(startIcon, 0, endIcon, 0);
        }
        return view;
    }

    /**
     * 更改默认选中背景
     *
     * @param pos 选中的tab位置
     */
    public void setDefaultSelect(int pos, boolean darkTheme) {
        this.darkTheme = darkTheme;
        if (tabLayout == null) {
            return;
        }

        TabLayout.Tab tab = tabLayout.getTabAt(pos);
        if (tab == null) {
            return;
        }

        // Selecting a tab that is already selected does not fire onTabSelected, so its style is
        // applied directly. Any other tab is selected, and the selection listener styles it.
        if (tab.isSelected()) {
            setTabState(tab, true);
        } else {
            tab.select();
        }
    }

    public void setTabState(TabLayout.Tab tab, boolean selected) {
        if (tab == null) {
            return;
        }

        View view = tab.getCustomView();
        if (view == null) {
            return;
        }

        // The custom view must contain both tabitem_title and tabitem_selectedbg, or the calls
        // below hit null.
        TextView textView = view.findViewById(R.id.tabitem_title);
        View indicator = view.findViewById(R.id.tabitem_selectedbg);
        textView.setSelected(selected);

        if (selected) {
            if (darkTheme) {
                textView.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_ffffff));
            }

            indicator.setVisibility(View.VISIBLE);
        } else {
            if (darkTheme) {
                textView.setTextColor(getResources().getColor(R.color.color_99333333));
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_929dad));
            }

            // INVISIBLE keeps the indicator's space, so the tab does not change size when
            // selection moves.
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public void setTabText(int pos, int startIcon, CharSequence charSequence) {
        if (tabLayout == null) {
            return;
        }

        TabLayout.Tab tab = tabLayout.getTabAt(pos);
        if (tab == null) {
            return;
        }

        View view = tab.getCustomView();
        if (view == null) {
            return;
        }

        TextView textView = view.findViewById(R.id.tabitem_title);

        // Here startIcon is used as a dp amount for the drawable padding. Empty text keeps the
        // current text, and 0 gives no padding.
        if (TextUtils.isEmpty(charSequence)) {
            textView.setCompoundDrawablePadding(startIcon == 0 ? 0 : AndroidUtils.dpToPxInt(getContext(), startIcon));
        } else {
            textView.setCompoundDrawablePadding(AndroidUtils.dpToPxInt(getContext(), startIcon));
            textView.setText(charSequence);
        }
    }

    public void setupWithViewPager(ViewPager viewPager, TabLayout.BaseOnTabSelectedListener listener){
        // Removes earlier selection listeners, including those from a previous call, so only one
        // runs; the pager listener below is added on every call.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(listener != null ? listener : new PagerTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    /**
     * An inner class, so it can call setTabState on the enclosing layout, which uses that layout's
     * darkTheme.
     */
    public class PagerTabSelectedListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager pager;

        public PagerTabSelectedListener(ViewPager viewPager){
            this.pager = viewPager;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            pager.setCurrentItem(tab.getPosition());
            setTabState(tab, true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            setTabState(tab, false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting a tab only logs.
            LogUtils.error("VideoTabLayout", "reselected.");
        }
    }
}
