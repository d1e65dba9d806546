/*
 * Draws a thin line for each editor bean of the current kind, text or sticker as set by
 * setIsSticker, stacking lines upward from the bottom by each bean's edit position and spanning
 * its edit left and width. The bean list is read from TextEditorFacade on every draw, so the view
 * shows whatever the facade holds when it is redrawn.
 */
package com.talriza.chat.camera.edit.widget.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.talriza.chat.R;
import com.talriza.chat.camera.edit.bean.TextEditorBean;
import app.util2.AndroidUtils;
import edit.text.TextEditorFacade;

/**
 * 文字编辑行底标记
 */
public class TextTrackView extends LinearLayout {

    private int handleWidth;
    private int edgeInsetDp;
    private int rowThickness;
    private int rowSpacing;
    private Paint linePaint;
    private boolean stickerMode = false;

    public TextTrackView(Context context) {
        super(context);
        initTrack(context);
    }

    public TextTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTrack(context);
    }

    private void initTrack(Context context) {
        // ViewGroups skip onDraw by default; this turns it on.
        setWillNotDraw(false);
        // The context must be an Activity for this cast.
        handleWidth = AndroidUtils.getRealScreenWidth((Activity)context);
        rowThickness = AndroidUtils.dpToPxInt(context, 1);
        rowSpacing = AndroidUtils.dpToPxInt(context, 1);
        edgeInsetDp = AndroidUtils.dpToPxInt(context, 12);

        linePaint = new Paint();
        linePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.c_white_a60, null));
        linePaint.setStrokeWidth(rowThickness);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (TextEditorBean editorBean : TextEditorFacade.getInstance().getAllBeans()) {
            if (stickerMode != editorBean.isSticker()) {
                continue;
            }
            int startX = editorBean.getEditLeft() + handleWidth / 2;
            // Position 0 sits at the bottom and each position moves up by thickness plus spacing,
            // e.g. height 40, 1 px each, position 3 gives 40 - 1 - 6 = 33.
            int startY = getHeight() - rowThickness - editorBean.getEditPosition() * (rowThickness + rowSpacing);
            // The end is pulled in by edgeInsetDp twice, then clamped so it never passes the
            // track's layout width minus half of handleWidth; layout params must be set.
            int stopX = startX + editorBean.getEditWidth() - edgeInsetDp * 2;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int realRight = getRight() + getScrollX();
            int trackWidth = layoutParams.width;
            if (stopX > trackWidth - handleWidth/2) {
                stopX = trackWidth - handleWidth/2;
            }
            canvas.drawLine(startX, startY, stopX, startY, linePaint);
        }
    }

    /**
     * Does not invalidate; the filter applies from the next draw.
     */
    public void setIsSticker(boolean isSticker) {
        this.stickerMode = isSticker;
    }
}
