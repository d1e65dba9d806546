package com.tn.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Scales each child's fixed size and vertical margins by the factors given to setScale, once, on
 * the next measure.
 */
public class ScreenAdapterLayout extends LinearLayout {
    private boolean scaling = false;
    private boolean scaled = false;
    private float scaleX;
    private float scaleY;

    public ScreenAdapterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenAdapterLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children are scaled only once, on the first measure after setScale.
        if (scaling && !scaled) {
            scaled = true;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Only a positive width counts as a fixed size, and then a positive height is scaled
                // with it, so MATCH_PARENT and WRAP_CONTENT keep theirs. Results truncate, e.g.
                // 100 px at 1.5 becomes 150.
                if (p.width > 0) {
                    p.width = (int) (p.width * scaleX);
                    if (p.height > 0) {
                        p.height = (int) (p.height * scaleY);
                    }
                }
                p.topMargin = (int) (p.topMargin * scaleY);
                p.bottomMargin = (int) (p.bottomMargin * scaleY);
            }
            scaling = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    /**
     * Only the first call has any effect, because scaled is never reset.
     */
    public void setScale(float scaleX, float scaleY){
        scaling = true;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
