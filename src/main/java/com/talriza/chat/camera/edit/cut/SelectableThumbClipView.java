/*
 * Wraps a ThumbClipView in a frame with a selection cover on top, both sized to the same fixed
 * item dimensions from resources. Selecting the view shows the cover and deselecting hides it,
 * while callers reach the thumbnails through getThumbView.
 */
package com.talriza.chat.camera.edit.cut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talriza.chat.R;

public final class SelectableThumbClipView extends FrameLayout {
    private final View selectionOverlay;
    private final ThumbClipView thumbView;

    public SelectableThumbClipView(Context context) {
        this(context, null);
    }

    public SelectableThumbClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableThumbClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        selectionOverlay = new View(context);
        thumbView = new ThumbClipView(context);
        thumbView.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.edit_video_item_width), getResources().getDimensionPixelSize(R.dimen.edit_video_item_height)));
        selectionOverlay.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.edit_video_item_width), getResources().getDimensionPixelSize(R.dimen.edit_video_item_height)));
        selectionOverlay.setBackground(getResources().getDrawable(R.drawable.edit_choosen_cover));
        // INVISIBLE rather than GONE keeps the cover laid out, so selecting only changes what is
        // drawn.
        selectionOverlay.setVisibility(INVISIBLE);

        addView(thumbView);
        // Added last so it is drawn over the thumbnails.
        addView(selectionOverlay);
    }

    public final ThumbClipView getThumbView() {
        return thumbView;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        selectionOverlay.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
