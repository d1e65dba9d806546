/*
 * Builds a horizontally scrolling strip with one rounded row of three thumbnails per clip, chained
 * in a ConstraintLayout, and a tappable transition tag in each gap between neighbouring clips.
 * loadCoverImage rebuilds the rows from the clip list, then on a later UI pass places the tags at
 * the row edges and reports the tag count. Each thumbnail starts from the bitmap the manager
 * returns at once and is replaced when the manager calls back with a bitmap whose key matches the
 * view's tag. loadTransitionData marks which gaps have a transition and selects one; a tap selects
 * a tag and reports its index.
 */
package com.talriza.chat.camera.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.listener.ValueListener;

import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.edit.bean.VideoTransitionModel;
import com.talriza.chat.camera.edit.widget.playtrack.provider.VideoThumbProviderManager;
import com.talriza.chat.camera.widget.ThumbnailGenerator2;
import com.talriza.chat.camera.widget.ThumbnailListener;
import com.talriza.chat.ui.customview.MyImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import drawable.ThumbBitmapDrawable;

public class TransitionPreviewScrollView extends HorizontalScrollView {

    private static final String TAG = "TransitionPreview";
    private ConstraintLayout container;
    private List<ClipEditInfo> clips;
    private ThumbnailGenerator2 thumbManager;
    /**
     * Every thumbnail view built so far, matched by tag in applyThumb; guarded by this object's
     * lock.
     */
    private List<ImageView> bitmapViews;
    /**
     * One tag per clip gap in clip order, so index i sits between clips i and i+1. Hidden tags
     * stay in the list so indices keep matching.
     */
    private List<ImageView> transitionViews;
    private ThumbnailListener thumbCallback;
    private View lastLayout;
    private int tagOffset;
    /**
     * One-based count of rows added since the last clearViews.
     */
    private int clipIndex;
    private ValueListener transitionListener;
    private int frameWidth;
    private int frameHeight;
    private int thumbSize;

    public TransitionPreviewScrollView(Context context) {
        super(context);
        initViews();
    }

    private synchronized ImageView createThumbView(Bitmap bitmap) {
        ImageView imageView = new MyImageView(getContext());
        imageView.setId(View.generateViewId());
        imageView.setImageDrawable(new ThumbBitmapDrawable(getResources(), bitmap));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bitmapViews.add(imageView);
        return imageView;
    }

    private ImageView createTransitionView() {
        ImageView imageView = new MyImageView(getContext());
        imageView.setId(View.generateViewId());
        imageView.setImageResource(2131231992);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectView(view);
                if (transitionListener != null) {
                    // The reported index is the tag's position in transitionViews, which is the
                    // gap after the clip at that index.
                    transitionListener.accepts(transitionViews.indexOf(view));
                }
            }
        });
        return imageView;
    }

    private void addClipLayout(ClipEditInfo videoClip) {
        // Incremented first, so the first clip sees 1; the first row takes one start margin and
        // later rows another.
        clipIndex++;
        LinearLayout linearLayout = new RoundLinearLayout(getContext());
        linearLayout.setId(View.generateViewId());
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        if (clipIndex > 1) {
            layoutParams.setMarginStart(getResources().getDimensionPixelSize(2131165989));
        } else {
            layoutParams.setMarginStart(getResources().getDimensionPixelSize(2131165990));
        }
        // The last row also gets an end margin and is pinned to the container end, closing the
        // chain.
        if (clipIndex >= clips.size()) {
            layoutParams.setMarginEnd(getResources().getDimensionPixelSize(2131165990));
            layoutParams.endToEnd = container.getId();
        }
        if (lastLayout == null) {
            layoutParams.startToStart = container.getId();
        } else {
            layoutParams.startToEnd = lastLayout.getId();
        }
        // Every clip except the last gets a transition tag linking it to the next clip
        if (clipIndex < clips.size()) {
            // Because clipIndex is one-based, it is already the zero-based position of the next
            // clip. With 3 clips, the first row pairs with clips.get(1), and the third row gets no
            // tag.
            ClipEditInfo nextClip = clips.get(clipIndex);
            ImageView tv = createTransitionView();
            transitionViews.add(tv);
            linearLayout.setTag(tv);
            // If either neighbour is a short head, both the tag and this clip's whole row are
            // hidden.
            if (videoClip.isShortHead() || nextClip.isShortHead()) {
                tv.setVisibility(GONE);
                linearLayout.setVisibility(GONE);
            }
        }
        container.addView(linearLayout, layoutParams);

        // Three frames are sampled from trimOut divided by play speed, 500 apart: trimOut 6000 at
        // speed 2 gives 3000, 3500 and 4000.
        long longTime = (long) (videoClip.getTrimOut() / videoClip.getPlaySpeedOrOne());
        for (int i = 0; i < 3; i++) {
            long timePosition = longTime + i * 500;
            String timeText = VideoThumbProviderManager.getTimeText(timePosition, videoClip);
            Bitmap frameBitmap = thumbManager.generateThumbnail(timePosition, timeText, videoClip.getUuid(), videoClip);
            Log.e(TAG, "getBitmapByTime key " + timeText + " at time " + timePosition + " videoId " + videoClip.getUuid());
            ImageView miv = createThumbView(frameBitmap);
            // The time text is the key passed to the generator and the tag applyThumb later
            // compares with callback keys.
            miv.setTag(timeText);
            linearLayout.addView(miv, new LinearLayout.LayoutParams(frameWidth, frameHeight));
        }

        lastLayout = linearLayout;
    }

    private void selectView(View view) {
        for (ImageView iv : transitionViews) {
            if (iv == view) {
                iv.setSelected(true);
            } else {
                iv.setSelected(false);
            }
        }
    }

    private boolean hasTransition(List<VideoTransitionModel> models, int index) {
        for (VideoTransitionModel m : models) {
            if (m.getIndex() == index) {
                return true;
            }
        }
        return false;
    }

    public TransitionPreviewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TransitionPreviewScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        thumbSize = getResources().getDimensionPixelSize(2131165994);
        tagOffset = getResources().getDimensionPixelSize(2131165993);
        frameWidth = getResources().getDimensionPixelSize(2131165992);
        frameHeight = getResources().getDimensionPixelSize(2131165991);
        clips = new ArrayList<>();
        bitmapViews = new ArrayList<>();
        transitionViews = new ArrayList<>();
        lastLayout = null;
        // The callback is kept in one field so removeListener gets the same instance that
        // addListener received.
        thumbCallback = this::onThumbGenerated;

        container = new ConstraintLayout(context);
        container.setId(View.generateViewId());
        // WRAP_CONTENT width lets the container grow past the view, which HorizontalScrollView
        // then scrolls.
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        thumbManager = VideoThumbProviderManager.getInstance();
    }

    private void onThumbGenerated(String key, String videoId, Bitmap bitmap) {
        Log.e(TAG, "onThumbGenerated key " + key + " videoId " + videoId);
        applyThumb(key, bitmap);
    }

    private void notifyCountChanged() {
        repositionTags();
        if (transitionListener != null) {
            transitionListener.onValue(transitionViews.size());
        }
    }

    private void repositionTags() {
        // The child count is read once, so tag views added in this loop are not visited; only clip
        // rows carry a tag.
        int count = container.getChildCount();
        if (count <= 0) {
            return;
        }
        View child;
        ImageView iv;
        for (int i = 0; i < count; i++) {
            child = container.getChildAt(i);
            if (child.getTag() != null) {
                iv = (ImageView) child.getTag();
                // This runs from a post after the rows are laid out, so getRight is set; the tag
                // sits tagOffset pixels left of the row's right edge.
                iv.setX(child.getRight() - tagOffset);

                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(thumbSize, thumbSize);
                layoutParams.topToTop = container.getId();
                layoutParams.bottomToBottom = container.getId();

                // Top and bottom are both tied to the container, so the tag is vertically
                // centered.
                container.addView(iv, layoutParams);
            }
        }
    }

    private synchronized void applyThumb(final String tag, final Bitmap bitmap) {
        for (final ImageView miv : bitmapViews) {
            // A null view is compared as a null tag. Several views may share a key, and each one
            // is updated.
            if (Objects.equals(tag, miv != null ? miv.getTag() : null)) {
                if (!bitmap.isRecycled()) {
                    // The bitmap is set through post so the view changes on the UI thread;
                    // recycled bitmaps are skipped.
                    post(() -> setThumbBitmap(miv, bitmap));
                }
            }
        }
    }

    private static void setThumbBitmap(ImageView miv, Bitmap bitmap) {
        miv.setImageBitmap(bitmap);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Callbacks arrive only while the view is attached; thumbnails that finish while it is
        // detached are not applied.
        thumbManager.addListener(thumbCallback);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        thumbManager.removeListener(thumbCallback);
    }

    /**
     * Resets the chain state so the next build anchors at the container start with clipIndex 0.
     */
    private void clearViews() {
        lastLayout = null;
        clipIndex = 0;
        transitionViews.clear();
        synchronized (this) {
            bitmapViews.clear();
        }
        container.removeAllViews();
    }

    public void setOnTransitionListener(ValueListener listener) {
        this.transitionListener = listener;
    }

    /**
     * The list is kept as given, not copied, so later changes to it show on the next
     * loadCoverImage.
     */
    public void setVideoClipList(List<ClipEditInfo> list) {
        this.clips = list;
    }

    public void loadCoverImage() {
        // With an empty list nothing is cleared, so previously built rows stay.
        if (clips.isEmpty())
            return;

        clearViews();

        for (ClipEditInfo clip : clips) {
            addClipLayout(clip);
        }

        // Posted so tag placement runs after the new rows have been laid out.
        post(this::notifyCountChanged);
    }

    public void loadTransitionData(List<VideoTransitionModel> models, int index, boolean move) {
        // An index of -1 or null models leaves icons and selection untouched.
        if (index == -1 || models == null) {
            return;
        }
        int i;
        for (ImageView iv : transitionViews) {
            i = transitionViews.indexOf(iv);
            // A tag whose gap index appears in any model gets one icon; the others get another.
            if (hasTransition(models, i)) {
                iv.setImageResource(2131232192);
            } else {
                iv.setImageResource(2131231992);
            }
            if (index == i) {
                iv.setSelected(true);
                // Scrolls the strip to the selected tag's x, except for the first gap.
                if (move && index != 0) {
                    scrollTo((int) iv.getX(), 0);
                }
            } else {
                iv.setSelected(false);
            }
        }
    }
}
