package com.talriza.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A video or aggregate-page title that shows a few lines and, when collapsing is enabled and the text is longer,
 * opens to its full length on a tap (and closes again on the next).
 */
public class VideoTitleView extends AppCompatTextView {

    /** Told when a tap opens or closes the title. */
    public interface ExpandListener {
        void onCollapsed(VideoTitleView titleView);

        void onExpanded(VideoTitleView titleView);
    }

    private static final int COLLAPSED_LINES = 2;

    private boolean collapseEnable;
    private boolean expanded;
    private ExpandListener expandListener;

    public VideoTitleView(Context context) {
        this(context, null);
    }

    public VideoTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public VideoTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> toggle());
        applyLines();
    }

    public void setTitle(CharSequence title) {
        expanded = false;
        setText(title);
        applyLines();
    }

    public void setCollapseEnable(boolean enable) {
        collapseEnable = enable;
        if (!enable) {
            expanded = false;
        }
        applyLines();
    }

    /** Whether the text needs more lines than the collapsed title shows. */
    public boolean isOutLines() {
        if (getLayout() == null) {
            return false;
        }
        int lines = getLayout().getLineCount();
        if (lines > COLLAPSED_LINES) {
            return true;
        }
        return lines > 0 && getLayout().getEllipsisCount(lines - 1) > 0;
    }

    public void setExpandListener(ExpandListener listener) {
        expandListener = listener;
    }

    private void toggle() {
        if (!collapseEnable || (!expanded && !isOutLines())) {
            return;
        }
        expanded = !expanded;
        applyLines();
        if (expandListener != null) {
            if (expanded) {
                expandListener.onExpanded(this);
            } else {
                expandListener.onCollapsed(this);
            }
        }
    }

    private void applyLines() {
        if (collapseEnable && !expanded) {
            setMaxLines(COLLAPSED_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
        } else {
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        }
    }
}
