/*
 * Looks up, once per created row, the views the sticker list adapter changes: container, icon,
 * progress ring, badge and overlay. Binds and in-place refreshes can then change them without
 * searching again.
 */
package app.sticker5;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.activity.record.widget.CircleProgress;
import com.talriza.chat.camera.recorder.activity.record.widget.StickerIconView;

public class StickerListHolder extends RecyclerView.ViewHolder {
    public FrameLayout container;
    public StickerIconView iconView;
    public CircleProgress progressView;
    public View badgeView;
    public View overlayView;

    public StickerListHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.sticker_container);
        iconView = itemView.findViewById(R.id.sticker_icon_view);
        progressView = itemView.findViewById(R.id.sticker_progress_view);
        badgeView = itemView.findViewById(R.id.new_badge_img);
        // Any id missing from the inflated layout leaves its field null.
        overlayView = itemView.findViewById(R.id.back_mult);
    }
}
