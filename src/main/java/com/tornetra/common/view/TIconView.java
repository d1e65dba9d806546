package com.tornetra.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornetra.common.base.BaseNativeViewHolder;

public class TIconView extends FrameLayout {

    private static final String TAG = "TAdIconView";

    public TIconView(Context context) {
        super(context);
    }

    public TIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Add custom icon view
     *
     * @param mAdViewHolder Ad view holder
     */
    public void attachLayout(BaseNativeViewHolder mAdViewHolder) {
        // A null holder leaves the current child views untouched.
        if (mAdViewHolder == null) {
            return;
        }
        // Clearing first keeps the new icon at index 0, which is where getIconView looks.
        removeAllViews();

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        View mIconView = mAdViewHolder.getIconView(getContext());
        //the holder may not provide an icon view
        if (mIconView != null) {
            addView(mIconView, params);
        }

    }

    /**
     * get icon view
     * @return the first child view, or null if there is none
     */

    public View getIconView() {
        // ViewGroup returns null for an out-of-range index, so an empty view yields null.
        return getChildAt(0);
    }

}
