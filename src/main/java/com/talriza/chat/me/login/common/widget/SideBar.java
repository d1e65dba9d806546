/*
 * A vertical index strip that draws one string per row and reports the row under the finger.
 * setIndexs stores the list, fixes the row height at 1.5 times the text size and resizes the view
 * to fit every row. onDraw paints each entry, drawing the currentIndex one in bold black. Touches
 * map the y position to a row and call the IndexSelectListener only when the row changes.
 * updateIndex highlights a row without a callback.
 */
package com.talriza.chat.me.login.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.R;

import java.util.List;


public class SideBar extends View {
    private TextPaint paint;
    /**
     * A value of -1 means no row is highlighted, because the draw loop counter starts at 0 and
     * never matches it.
     */
    private int currentIndex = -1;
    private List<String> indexes;
    private IndexSelectListener listener;
    /**
     * The -1 values below mark "not computed yet". textSize < 0 triggers the lazy setup in both
     * setIndexs and drawIndexes.
     */
    private float itemHeight = -1;
    private int textSize = -1;
    private int textColor = -1;
    /**
     * Computed once from the first drawn entry's width and then reused, so every entry starts at
     * the same x.
     */
    private float textX = -1;


    public SideBar(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public SideBar(Context context) {
        super(context.getApplicationContext());
    }

    public void setIndexs(List<String> indexs) {
        indexes = indexs;

        // The dimension is looked up only once. For example, 39 px text gives itemHeight 58.5, and
        // 27 entries give a height of (int) 1579.5 = 1579.
        if (textSize < 0) {
            textSize = getContext().getResources().getDimensionPixelSize(R.dimen.common_dimens_13);
            textColor = Color.parseColor("#4C000000");
            itemHeight = textSize * 1.5f;
        }

        if (indexs != null) {
            // getLayoutParams returns null until the view has layout params, so a non-null list
            // needs them to be present already.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = (int) (indexs.size() * itemHeight);
            setLayoutParams(params);
        }

        invalidate();
    }

    public void updateIndex(int index) {
        currentIndex = index;
        invalidate();
    }

    public void setScrollerListener(IndexSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (indexes == null) {
            return super.dispatchTouchEvent(event);
        }

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        int theIndex = currentIndex;
        // The row comes from the y ratio. With height 1579, 27 entries and y = 800, the result is
        // 800/1579*27 ≈ 13.68, which truncates to 13. A y slightly above the top also truncates to
        // 0, while larger out-of-range values are filtered below.
        int index = (int) ((y / (float) getHeight()) * indexes.size());

        // UP and CANCEL end the gesture without a callback. Every other action, such as down or
        // move, may select a row.
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                break;
            default: {
                setBackgroundColor(Color.TRANSPARENT);
                // The listener fires only when the row changes, so dragging within one row does
                // not repeat the callback.
                if (theIndex != index && index >= 0 && index < indexes.size()) {
                    if (listener != null) {
                        listener.onIndexSelected(indexes.get(index));
                    }
                    currentIndex = index;
                    invalidate();
                }
            }
        }

        // Returning true consumes every event once indexes are set, so parents never receive these
        // touches.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (indexes == null || indexes.isEmpty()) {
            return;
        }

        if (paint == null) {
            paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        }

        drawIndexes(canvas);
    }

    private void drawIndexes(Canvas canvas) {
        if (textSize < 0) {
            textSize = getContext().getResources().getDimensionPixelSize(R.dimen.common_dimens_13);
            textColor = Color.parseColor("#4C000000");
            itemHeight = textSize * 1.5f;
        }


        int i = 0;
        for (String letter : indexes) {
            // Settings are applied again on each pass because paint.reset() at the end clears
            // them, including the bold highlight.
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            paint.setColor(textColor);

            if (i == currentIndex) {
                paint.setColor(Color.BLACK);
                paint.setFakeBoldText(true);
            }

            if (textX < 0) {
                textX = getWidth() * 1.0f / 2 - paint.measureText(letter) / 2;
            }

            // The baseline sits at the bottom of row i, so row 0 draws at itemHeight and row 2 at
            // 3 * itemHeight.
            canvas.drawText(letter, textX, itemHeight * i + itemHeight, paint);

            paint.reset();
            i++;
        }

    }
}
