/*
 * Shows three thumbnails of a clip in a strip with rounded corners. setClipUrl tags each image
 * with a time key, asks the shared provider for a bitmap and shows what it returns at once. While
 * attached, the view is registered as a provider listener, and onThumbGenerated later fills any
 * image whose tag matches the generated key. onSizeChanged builds the rounded path that
 * dispatchDraw applies to all children.
 */
package com.talriza.chat.camera.edit.cut;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util2.AndroidUtils;
import com.talriza.chat.R;
import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.edit.widget.playtrack.provider.VideoThumbProviderManager;
import com.talriza.chat.camera.widget.ThumbnailListener;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import drawable.ThumbBitmapDrawable;

public final class ThumbClipView extends FrameLayout implements ThumbnailListener {
    private ImageView firstThumb;
    private ImageView secondThumb;
    private ImageView thirdThumb;
    /**
     * Null until the first size change, so drawing before layout is not clipped.
     */
    private Path clipPath;

    public ThumbClipView(Context context) {
        this(context, null);
    }

    public ThumbClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_edit_thumb_clip_view, this);
        firstThumb = findViewById(R.id.first_thumb);
        secondThumb = findViewById(R.id.second_thumb);
        thirdThumb = findViewById(R.id.third_thumb);
    }

    private int getRadius() {
        // Recomputed on each call from the current display density.
        return AndroidUtils.dpToPx(getContext(), 6f);
    }

    private void setThumbBitmap(ImageView imageView, Bitmap thumb){
        if(imageView != null){
            Resources resources = getResources();
            imageView.setImageDrawable(new ThumbBitmapDrawable(resources,thumb));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clipPath != null && canvas != null) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so a detached view stops receiving thumbnails.
        VideoThumbProviderManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VideoThumbProviderManager.getInstance().removeListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        clipPath = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // Rebuilt on every size change so the corners follow the new bounds.
        clipPath.addRoundRect(rect, getRadius(), getRadius(), Path.Direction.CW);
    }

    @Override
    public void onThumbGenerated(String key, String name, final Bitmap thumb) {
        List<ImageView> imageViewList = Arrays.asList(firstThumb, secondThumb, thirdThumb);
        for (final ImageView imageView : imageViewList) {
            // The tag set by setClipUrl is the match key; once an image is given a new key,
            // bitmaps arriving for its old key are ignored.
            if (thumb != null && Objects.equals(key, imageView != null ? imageView.getTag() : null) &&
                !thumb.isRecycled()) {
                // Posting runs the drawable swap through the view's message queue; the recycled
                // check is made only at callback time.
                post(() -> setThumbBitmap(imageView, thumb));
            }
        }
    }

    public final void setClipUrl(String url,ClipEditInfo clipEditInfo, long duration) {
        List<ImageView> imageViewList = Arrays.asList(firstThumb, secondThumb, thirdThumb);
        int captureIndex=0;
        for (final ImageView imageView : imageViewList) {
            // one thumbnail per second, starting at the given time
            long timeUs = duration + captureIndex*1000;
            // With duration 5000 the three keys are built for 5000, 6000 and 7000.
            String key = VideoThumbProviderManager.getTimeText(timeUs,clipEditInfo);
            if (imageView != null) {
                // The tag is set before the request so a later onThumbGenerated can find this
                // image.
                imageView.setTag(key);
            }
            final Bitmap thumb = VideoThumbProviderManager.getInstance().generateThumbnail(timeUs,key,clipEditInfo.getUuid(),clipEditInfo);

            if (imageView != null) {
                // Shown at once whatever the provider returned; a later onThumbGenerated with the
                // same key replaces it.
                imageView.setImageDrawable(new ThumbBitmapDrawable(getResources(), thumb));
            }
            captureIndex++;
        }
    }
}
