/*
 * Shows an icon image inset by the stroke width and clipped to a rounded outline. The image comes
 * from a URL through Glide with limited retries, or from a resource. A successful load applies any
 * fixed size and turns on a white ring drawn by the inner StrokeImageView. An optional outer ring
 * is drawn in dispatchDraw. iconUrl and retryCount are shared by setStickerIcon and the load
 * callbacks, so a retry is dropped once the URL changes or a resource icon is set.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.dialog3.RoundedOutlineProvider;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.talriza.chat.R;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.ui.customview.MyImageView;

public class StickerIconView extends FrameLayout {

    public StrokeImageView imageView;
    private String iconUrl;
    /**
     * Reset to 3 for each URL. It is set to 0 for an empty URL or a resource icon, which stops
     * further retries.
     */
    private int retryCount = 3;

    private float radius;
    private float strokeWidth;
    private int strokeColor;
    private float cornerRadius;
    /**
     * -1 means no fixed size. It stays -1 unless the attributes give a value.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    private Paint ringPaint;
    private RectF ringRect;
    private boolean shadowEnabled = false;
    VisibilityListener visibilityListener;

    public StickerIconView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public StickerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public StickerIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Defaults are a transparent stroke with zero width and zero corner radius. radius falls back
     * to strokeWidth, which is still 0 at that point. The image margins equal the stroke width cut
     * to whole pixels, so the image sits inside the outer ring.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        strokeColor = ContextCompat.getColor(context, com.talriza.chat.net.R.color.transparent);
        strokeWidth = 0;
        cornerRadius = 0;
        Drawable icon = null;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StickerIconView);
            radius = array.getDimension(1, strokeWidth);
            fixedWidth = array.getDimensionPixelSize(7, fixedWidth);
            fixedHeight = array.getDimensionPixelSize(0, fixedHeight);
            strokeWidth = array.getDimension(4, strokeWidth);
            cornerRadius = array.getDimension(6, cornerRadius);
            strokeColor = array.getColor(2, strokeColor);
            shadowEnabled = array.getBoolean(3, shadowEnabled);
            icon = array.getDrawable(5);
            array.recycle();
        }
        int strokeWidth = (int) this.strokeWidth;
        imageView = new StrokeImageView(context, cornerRadius);
        LayoutParams lpIconView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(icon);
        lpIconView.setMargins(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        lpIconView.gravity = Gravity.CENTER;
        setRadius(radius);
        this.addView(imageView, 0, lpIconView);
    }

    /**
     * Glide calls are skipped only when the image's context is an Activity that is finishing. Any
     * other context counts as not finishing.
     */
    private boolean isActivityFinishing() {
        if (imageView.getContext() instanceof Activity) {
            return ((Activity) imageView.getContext()).isFinishing();
        }
        return false;
    }

    private void loadIcon(String iconModel, int placeHolder, RequestListener<Drawable> requestListener) {
        if (isActivityFinishing()) {
            return;
        }
        GlideHelper.getRequestManager(imageView).load(iconModel).placeholder(placeHolder).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Retries happen only when the target is a ViewTarget. retryCount is shared per request:
                // the default 3 gives at most two retries. It is posted so the new load starts
                // after this callback returns.
                if (target instanceof ViewTarget) {
                    StrokeImageView imageView = (StrokeImageView) ((ViewTarget<?, ?>) target).getView();
                    imageView.setLoaded(false);
                    retryCount--;
                    if (retryCount > 0) {
                        imageView.post(() -> retryLoad(iconModel, placeHolder, requestListener));
                        return false;
                    }
                }
                if (requestListener != null) {
                    return requestListener.onLoadFailed(e, model, target, isFirstResource);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Turning on the loaded flag draws the inner ring. The fixed size is applied only
                // after real content has arrived.
                if (target instanceof ViewTarget) {
                    ((StrokeImageView) ((ViewTarget<?, ?>) target).getView()).setLoaded(true);
                    applyFixedSize();
                }
                if (requestListener != null) {
                    return requestListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
                }
                return false;
            }

            private void retryLoad(String iconModel, int placeHolder, RequestListener<Drawable> requestListener) {
                // Dropped if retries have run out, for example after setStickerIcon(resId), or if
                // the view now shows a different URL.
                if (retryCount <= 0 || !TextUtils.equals(iconModel, iconUrl)) {
                    return;
                }
                loadIcon(iconModel, placeHolder, requestListener);
            }
        }).into(imageView);
    }

    /**
     * glide加载的图片支持更换，所以每次重新设置图片的时候，宽高进行重置
     */
    private void resetIconSize() {
        if (imageView == null) {
            return;
        }
        // Goes back to MATCH_PARENT and the attribute radius only when a fixed size is set,
        // undoing applyFixedSize.
        if (fixedWidth != -1 || fixedHeight != -1) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params == null) {
                return;
            }
            params.width = -1;
            params.height = -1;
            imageView.setLayoutParams(params);
            setRadius(radius);
        }
    }

    /**
     * Example: a fixedWidth of 48 px gives an outline radius of 24, which is a full circle. If
     * only the height is fixed, the width becomes -1 (MATCH_PARENT) and the radius is left
     * unchanged.
     */
    private void applyFixedSize() {
        if (imageView == null) {
            return;
        }
        if (fixedWidth != -1 || fixedHeight != -1) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params == null) {
                return;
            }
            params.width = fixedWidth;
            params.height = fixedHeight;
            imageView.setLayoutParams(params);
            if (fixedWidth > 0) {
                setRadius(fixedWidth / 2f);
            }
        }
    }

    private void setRadius(float radius) {
        imageView.setOutlineProvider(new RoundedOutlineProvider(radius));
        imageView.setClipToOutline(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The ring is drawn after the children, so it lies on top of the image. Its rectangle is
        // inset by half the stroke so the stroke stays inside the bounds. The rectangle and paint
        // are built from the size at the first draw and reused after that.
        super.dispatchDraw(canvas);
        if (shadowEnabled) {
            if (ringRect == null) {
                float w = getWidth();
                float h = getHeight();
                float p = strokeWidth / 2f;
                ringRect = new RectF(p, p, w - p, h - p);
                ringPaint = new Paint();
                ringPaint.setAntiAlias(true);
                ringPaint.setStyle(Paint.Style.STROKE);
                ringPaint.setStrokeWidth(strokeWidth);
                ringPaint.setColor(strokeColor);
            }
            canvas.drawArc(ringRect, 0f, 360f, false, ringPaint); //外层圆圈
        }
    }

    /**
     * Setting the counter to 0 cancels pending retries. Clearing the Glide request stops a late
     * result from replacing this resource, and the loaded flag is cleared so no inner ring is
     * drawn.
     */
    public void setStickerIcon(int resId) {
        retryCount = 0;
        if (!isActivityFinishing()) {
            GlideHelper.getRequestManager(imageView).clear(imageView);
        }
        resetIconSize();
        imageView.setImageResource(resId);
        setLoadSuccess(false);
    }

    public void setStickerIcon(String iconUrl, RequestListener<Drawable> requestListener) {
        setStickerIcon(iconUrl, R.drawable.cameraui_sticker_default, requestListener);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * An empty URL is still passed to Glide, but with no retries.
     */
    public void setStickerIcon(String iconUrl, int placeholder, RequestListener<Drawable> requestListener) {
        this.iconUrl = iconUrl;
        this.retryCount = 3;
        setLoadSuccess(false);
        if (TextUtils.isEmpty(iconUrl)) {
            retryCount = 0;
        }
        loadIcon(iconUrl, placeholder, requestListener);
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener is told on every call, even when the visibility does not change.
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    public void setLoadSuccess(boolean isLoadSuccess) {
        imageView.setLoaded(isLoadSuccess);
    }

    public void setShadowEnable(boolean enable) {
        this.shadowEnabled = enable;
    }

    public void setOnVisibilityChangeListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * The radius passed in, which is the corner radius, also sets the inner ring's stroke width
     * and its inset of half that width. Example: a radius of 8 insets the rectangle by 4, so the
     * stroke covers 0 to 8 px from the edge. Nothing is drawn until loaded is true.
     */
    public static final class StrokeImageView extends MyImageView {

        private boolean loaded = false;
        private float radius;
        private Paint ringPaint;
        private RectF ringRect;

        public StrokeImageView(Context context, float radius) {
            super(context);
            this.radius = radius;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
            invalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (!loaded) {
                return;
            }
            if (radius > 0) {
                if (ringRect == null) {
                    float w = getWidth();
                    float h = getHeight();
                    float p = radius / 2f;
                    ringRect = new RectF(p, p, w - p, h - p);
                    ringPaint = new Paint();
                    ringPaint.setColor(0xFFFFFFFF);
                    ringPaint.setAntiAlias(true);
                    ringPaint.setStyle(Paint.Style.STROKE);
                    ringPaint.setStrokeWidth(radius);
                }
                canvas.drawArc(ringRect, 0f, 360f, false, ringPaint); //外层圆圈
            }
        }
    }
}
