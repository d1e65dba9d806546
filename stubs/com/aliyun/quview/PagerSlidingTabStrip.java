// Stand-in for the Aliyun short-video SDK's quview widgets (proprietary, not served): a row of text tabs; a tap reports the tab's index to TabClickListener.
package com.aliyun.quview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    public interface TabClickListener {
        void onTabClickListener(int position);

        void onTabDoubleClickListener(int position);
    }

    private final LinearLayout tabs;
    private TabClickListener tabClickListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs);
    }

    public void setTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setTabs(CharSequence... titles) {
        tabs.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setOnClickListener(v -> {
                if (tabClickListener != null) {
                    tabClickListener.onTabClickListener(position);
                }
            });
            tabs.addView(tab);
        }
    }
}
