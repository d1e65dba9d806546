/*
 * Lays out a list of strings as clickable TextView tabs that flow along a row and wrap to new
 * rows, with at most one tab selected. setTextList inflates one TextView per string and adds it as
 * a child. While rowCount is 0, onMeasure runs each tab through layoutChild, which assigns its
 * left and grows contentHeight on each wrap, and then stores the tab's top. onLayout places each
 * child at its stored left and top with its measured size. Clicks and setSelectPosition mark one
 * tab selected and bold and clear the previous one; only a click notifies the listener.
 */
package com.talriza.chat.camera.music.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.widget.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

import app.camera.music.MusicProgressListener;

import app.util2.AndroidUtils;

public class PlanarTexView extends ViewGroup implements View.OnClickListener {
    /**
     * Children in list order, so index i matches the view_index tag and selectedPosition.
     */
    private List<TextView> textViews = new ArrayList<>();
    private int rowCount;
    /**
     * Top of the current row in px. It starts at the top margin and grows by one row for each
     * wrap.
     */
    private int contentHeight;
    private final String TAG = "PlanarTexView";
    private int maxWidth;
    /**
     * Height of the first tab measured. It is used as the row height when sizing the view and is
     * never reset.
     */
    private int itemHeight;
    private List<String> textList;
    private MusicProgressListener listener;
    /**
     * A value of -1 means no tab is selected.
     */
    private int selectedPosition = -1;
    private int verticalSpacing = AndroidUtils.dpToPxInt(getContext(), 14);

    public PlanarTexView(Context context) {
        super(context);
    }

    //当前行已经布局的宽度
    private int lineWidth;
    //当前容器所占的高度
    private int layoutHeight;

    public PlanarTexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlanarTexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Places the child at the current lineWidth and returns its left. If the child would pass
     * maxWidth, it moves to a new row at left 0, and contentHeight grows by the child height, top
     * margin and verticalSpacing. For example, with maxWidth 300, lineWidth 250 and a child of
     * width 80, 330 > 300, so the child wraps. In right-to-left layouts the stored left is mirrored
     * across maxWidth: with maxWidth 400, a left of 0 and a child width of 100, the child spans
     * 300..400.
     */
    private int layoutChild(TextView textView) {
        int left = lineWidth;
        textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int childWidth = textView.getMeasuredWidth();
        int childHeight = textView.getMeasuredHeight();
        if (itemHeight == 0) {
            itemHeight = textView.getMeasuredHeight();
        }
        lineWidth += childWidth;
        if (lineWidth > maxWidth) {
            // The wrapped child opens the new row, so the next left is its width plus one start
            // margin.
            lineWidth = childWidth + getStartMargin();
            contentHeight += childHeight + getTopMargin() + verticalSpacing;
            rowCount++;
            left = 0;
        } else {
            // A child that fits adds its trailing margin after the fit test, so that margin alone
            // may run past maxWidth.
            lineWidth += getStartMargin();
        }
        textView.setLeft(AndroidUtils.isRtlLayout() ? maxWidth - left - childWidth : left);
        return left;
    }

    private int getStartMargin() {
        return getResources().getDimensionPixelSize(2131166012);
    }

    private int getTopMargin() {
        return getResources().getDimensionPixelSize(2131166024);
    }

    private void createTextViews() {
        // A null or empty list leaves the old tabs in place.
        if (textList == null || textList.size() == 0) {
            return;
        }
        textViews.clear();
        // The old tabs go, and the new ones are placed and laid out afresh.
        removeAllViews();
        // With rowCount at 0 the next onMeasure computes positions again, and with layoutHeight at
        // 0 onLayout records the height again.
        rowCount = 0;
        layoutHeight = 0;
        for (int i = 0; i < textList.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(2131559109, this, false);
            tv.setText(textList.get(i));
            // onClick reads this tag to find the tab's position.
            tv.setTag(R.id.view_index, i);
            tv.setOnClickListener(this);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textViews.add(tv);
            addView(tv);
        }
    }


    @Override
    public void onClick(View v) {
        int currentPosition = (int) v.getTag(R.id.view_index);
        // Clicking the tab that is already selected does nothing and does not notify the listener.
        if (selectedPosition == currentPosition) {
            return;
        }
        v.setSelected(true);
        // Bold is applied only when the clicked view is a MyTextView, so other TextViews keep
        // their typeface.
        if (v instanceof MyTextView) {
            for (TextView textView : textViews) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            ((MyTextView) v).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        // The bounds check skips an index that is outside the current tab list.
        if (selectedPosition > -1 && textViews.size() > selectedPosition) {
            textViews.get(selectedPosition).setSelected(false);
        }
        selectedPosition = currentPosition;
        if (listener != null) {
            listener.onProgressUpdated(currentPosition);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        new StringBuilder().append("onLayout: ").append(left).append(":").append(right).append(":").append(top).append(":").append(bottom);
        // Children are placed again only when this view's bounds change or on the first layout
        // after setTextList.
        if (changed || layoutHeight == 0) {
            // Recorded from the first layout after the tabs are set.
            if (layoutHeight == 0) {
                layoutHeight = bottom - top;
            }
            for (TextView tv : textViews) {
                // The stored left is already mirrored in right-to-left layouts (see layoutChild).
                tv.layout(tv.getLeft(), tv.getTop(), tv.getLeft() + tv.getMeasuredWidth(), tv.getTop() + tv.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        maxWidth = widthSize;
        // Positions are computed only while rowCount is 0. After a wrap, later passes reuse the
        // stored lefts and tops; if all tabs fit on one row, rowCount stays 0 and they are
        // recomputed on every pass.
        if(widthSize > 0 && rowCount == 0) {
            lineWidth = 0;
            contentHeight = getTopMargin();
            for (int i = 0; i < textViews.size(); i++) {
                layoutChild(textViews.get(i));
                new StringBuilder().append("onMeasure: ").append(contentHeight);
                // The top is set after layoutChild, so a child that wrapped gets the new row's
                // top.
                textViews.get(i).setTop(contentHeight);
            }
        }
        // The last row's top plus one row and a bottom margin. With a top margin of 10, rows of 40
        // and spacing 14, one wrap gives contentHeight 10+40+10+14=74 and a height of
        // 74+40+10=124.
        int measureHeight = contentHeight + itemHeight + getTopMargin();

        // For EXACTLY or AT_MOST height specs, getDefaultSize uses the spec's size instead of
        // measureHeight.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(measureHeight, heightMeasureSpec));
        // The tabs are measured again with the parent's specs, and onLayout sizes each one from
        // this later measurement.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public int getSelectPosition() {
        return selectedPosition;
    }

    /**
     * Unlike onClick, this never notifies the listener and bolds any TextView. A position outside
     * the tab list clears the previous selection and is stored as given.
     */
    public void setSelectPosition(int position) {
        if(selectedPosition != position) {
            if(position > -1 && textViews.size() > position) {
                textViews.get(position).setSelected(true);
                for (TextView textView : textViews) {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                textViews.get(position).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if(selectedPosition > -1 && textViews.size() > selectedPosition) {
                textViews.get(selectedPosition).setSelected(false);
            }
            selectedPosition = position;
        }
    }

    public void setListener(MusicProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the tabs. A null or empty list keeps the old tab views but is still stored.
     */
    public void setTextList(List<String> tabs) {
        this.textList = tabs;
        createTextViews();
    }

}
