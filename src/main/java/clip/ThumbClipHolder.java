/*
 * RecyclerView holder that wraps a SelectableThumbClipView and hands out the thumb view inside it.
 */
package clip;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.camera.edit.cut.SelectableThumbClipView;
import com.talriza.chat.camera.edit.cut.ThumbClipView;

public final class ThumbClipHolder extends RecyclerView.ViewHolder {

    private final SelectableThumbClipView thumbClipView;

    public ThumbClipHolder(SelectableThumbClipView thumbClipView) {
        super(thumbClipView);
        this.thumbClipView = thumbClipView;
    }

    /**
     * Each call asks the wrapped view again, so this holder caches no thumb view reference.
     */
    public final ThumbClipView getThumbView() {
        return thumbClipView.getThumbView();
    }
}
