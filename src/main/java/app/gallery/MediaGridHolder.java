/*
 * Shows one chosen media item in a square, reorderable grid cell and forwards taps, touches and
 * deselect clicks to ImageSelectViewModel. The constructor sizes and rounds the views once per
 * holder. bind runs on every recycle and replaces each listener, so no handler from the previous
 * item survives. A thumbnail tap hands a video to setCurrentMedia or an image to showPreview. A
 * tap on the overlay clears the item's selection fields, and the badge is toggled through the
 * ItemTouchViewHolder callbacks.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import app.util2.AndroidUtils;

import app.dialog3.RoundedOutlineProvider;
import app.imageselect.ImageSelectViewModel;
import app.ui.drag.DragCallback;
import app.ui.drag.ItemTouchViewHolder;

public class MediaGridHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

    private final ImageView thumbnail;

    /**
     * Tapping this view runs onDeselectClick for the bound item.
     */
    private final View clickOverlay;

    private final ImageView playIcon;

    private final TextView durationText;

    /**
     * Looked up by the drag_mask id. onItemSelected shows it and onItemClear hides it, and it
     * shares the thumbnail's size and rounded clip.
     */
    private final ImageView badgeView;

    private final DragCallback dragCallback;

    public MediaGridHolder(@NonNull View itemView, int itemWidth, int itemHeight, DragCallback dragCallback) {
        super(itemView);
        this.thumbnail = itemView.findViewById(R.id.media_thumbnail);
        this.clickOverlay = itemView.findViewById(R.id.media_click_overlay);
        this.durationText = itemView.findViewById(R.id.video_duration_text);
        this.playIcon = itemView.findViewById(R.id.media_play_icon);
        this.badgeView = itemView.findViewById(R.id.drag_mask);
        this.dragCallback = dragCallback;
        // The thumbnail uses itemHeight for both sides while the cell below uses itemWidth, so
        // with itemWidth 120 and itemHeight 100 the image is 100x100 inside a 120x120 cell.
        ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
        if (layoutParams == null) {
            // A view inflated without a parent can have no params, so FrameLayout params are
            // created here.
            layoutParams = new FrameLayout.LayoutParams(itemHeight, itemHeight);
        } else {
            layoutParams.width = itemHeight;
            layoutParams.height = itemHeight;
        }
        thumbnail.setLayoutParams(layoutParams);
        // badgeView receives the very same params object, so the two views always share one size.
        badgeView.setLayoutParams(layoutParams);

        layoutParams = itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(itemWidth, itemWidth);
        } else {
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
        }
        itemView.setLayoutParams(layoutParams);

        // Converts 4dp to whole pixels, for example 12 px at density 3, and uses it to round the
        // corners of both the thumbnail and the badge.
        float rounded = AndroidUtils.dpToPxInt(itemView.getContext(), 4);
        thumbnail.setOutlineProvider(new RoundedOutlineProvider(rounded));
        thumbnail.setClipToOutline(true);
        badgeView.setOutlineProvider(new RoundedOutlineProvider(rounded));
        badgeView.setClipToOutline(true);
    }

    /**
     * Returns false in every case, so the touch is never consumed and the click listener still
     * fires. On down or up it passes the raw action, 0 for ACTION_DOWN and 1 for ACTION_UP, the
     * same values the adapter sends from onDragActive.
     */
    private static boolean onTouch(ImageSelectViewModel viewModel, View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }

        if (viewModel == null) {
            return false;
        }

        viewModel.setSelectedIndex(action);
        return false;
    }

    /**
     * Resets the selection flag, time and order to their unselected values, then hands the same
     * info to setFirstSelection. With no view model only the fields change.
     */
    private static void onDeselectClick(ImageSelectInfo info, ImageSelectViewModel viewModel, View v) {
        info.selected = false;
        info.selectedTime = 0;
        info.orderPosition = 0;
        if (viewModel != null) {
            viewModel.setFirstSelection(info);
        }
    }

    /**
     * The tap is ignored while the mute state holds false or the loading state holds true; a null
     * mute value does not block it. Both branches reset editFrom to 0 before opening the item.
     */
    private void onItemClick(ImageSelectViewModel viewModel, boolean isVideo, ImageSelectInfo info, View v) {
        if (viewModel.getMuteState().getValue() != null
                && !(Boolean) viewModel.getMuteState().getValue()) {
            return;
        }

        if (viewModel.getLoadingState() != null && (Boolean) viewModel.getLoadingState().getValue()) {
            return;
        }

        if (isVideo) {
            info.getMediaInfo().editFrom = 0;
            viewModel.setCurrentMedia(info.getMediaInfo());
        } else {
            info.getMediaInfo().editFrom = 0;
            viewModel.showPreview(thumbnail, info);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bind(ImageSelectInfo info, ImageSelectViewModel viewModel, boolean showCheckboxes) {
        MediaInfo mediaInfo = info.getMediaInfo();
        // isVideo requires that the mime type not start with image, so at most one flag is true.
        // Other types get neither flag and show no duration or play icon.
        boolean isImage = info.getMediaInfo().mimeType.startsWith("image");
        boolean isVideo = !isImage && info.getMediaInfo().mimeType.startsWith("video");

        int duration = mediaInfo == null ? 0 : mediaInfo.duration;
        // The label appears only for videos with a positive duration; a duration of zero or a
        // missing MediaInfo hides it.
        if (duration > 0 && isVideo) {
            durationText.setVisibility(View.VISIBLE);
            AndroidUtils.setDurationText(durationText, duration);
        } else {
            durationText.setVisibility(View.GONE);
        }
        clickOverlay.setOnClickListener(v -> onDeselectClick(info, viewModel, v));
        if (isVideo) {
            playIcon.setVisibility(View.VISIBLE);
            // In checkbox mode the play icon pulses from 0.1 to full alpha every 1000 ms and
            // restarts forever. Otherwise any pulse left from an earlier bind is cleared.
            if (showCheckboxes) {
                AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
                aa.setDuration(1000);
                aa.setRepeatCount(Animation.INFINITE);
                aa.setRepeatMode(Animation.RESTART);
                playIcon.setAnimation(aa);
                aa.start();
            } else {
                playIcon.clearAnimation();
            }
        } else {
            playIcon.setVisibility(View.GONE);
        }

        String videoPath = mediaInfo == null ? "" : mediaInfo.filePath;
        // Listeners are attached only when there is a file path. Otherwise both are removed so a
        // recycled cell keeps none of the previous item's handlers.
        if (!TextUtils.isEmpty(videoPath)) {
            GlideUtil.loadMediaCover(thumbnail, videoPath, 0, 0);
            thumbnail.setOnClickListener(v -> {
                onItemClick(viewModel, isVideo, info, v);
            });

            thumbnail.setOnTouchListener((v, event) -> onTouch(viewModel, v, event));
        } else {
            thumbnail.setOnClickListener(null);
            thumbnail.setOnTouchListener(null);
        }
    }

    @Override
    public void onItemClear() {
        badgeView.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected() {
        badgeView.setVisibility(View.VISIBLE);
    }
}
