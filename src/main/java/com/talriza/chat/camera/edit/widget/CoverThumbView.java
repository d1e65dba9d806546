/*
 * Lets the user pick a cover frame by dragging a floating frame over a row of ten video
 * thumbnails, and reports the chosen position as a fraction. The constructor sizes the thumbnails
 * from the screen width and chains them left to right. It then queues centring, initial float
 * placement and corner rounding through post on the thumbnails. initFloatPlayer must run before
 * those queued steps and before any touch, because they position floatContainer, which it creates.
 * Touches move the float and report progress to OnPercentChangeListener: onProgressChanging while
 * dragging, and onProgressChanged on release, on cancel or when the float is reset.
 */
package com.talriza.chat.camera.edit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talriza.chat.ui.customview.MyImageView;

import java.util.ArrayList;
import java.util.List;

import app.dialog3.RoundedOutlineProvider;
import app.util2.AndroidUtils;

/**
 * 封面选择器：展示视频帧
 * */
public class CoverThumbView extends RelativeLayout {
    public static final int THUMB_COUNT = 10;
    private int thumbWidth;
    private int thumbHeight;
    private int floatWidth;
    private int floatHeight;
    private int floatPadding;
    /**
     * Left margin of the first thumbnail that centres the row; seekToTouchX, setFloatIndex and
     * dispatchProgress all measure x from it.
     */
    private int thumbsOffset;
    private int floatIndex;

    private View floatImage;
    private FrameLayout floatContainer;
    private List<ImageView> thumbViews;
    private List<Bitmap> thumbBitmaps;

    private OnPercentChangeListener percentListener;
    /**
     * Set by the first touch event of any kind and read through hasTouch.
     */
    private boolean touched = false;

    public CoverThumbView(Context context) {
        super(context);
        init(context);
    }

    public CoverThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void onTouchFinished() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, thumbViews is empty, so loadBitmap ignores every index and getImageViewList
        // returns an empty list, while the thumbnail views stay in the layout.
        thumbBitmaps.clear();
        thumbViews.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so this view receives the whole gesture.
        touched = true;
        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                seekToTouchX(x);
                dispatchTouchProgress(event, true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                dispatchTouchProgress(event, false);
                onTouchFinished();
                return true;
            case MotionEvent.ACTION_UP:
                dispatchTouchProgress(event, false);
                onTouchFinished();
                return true;
        }
        return true;
    }

    private void createThumbViews() {
        // 生成缩略图
        for (int i = 0; i < THUMB_COUNT; i++) {
            ImageView iv = new MyImageView(getContext());
            // Ids start at 1 because each later thumbnail is placed END_OF id i, which is the
            // thumbnail just before it.
            iv.setId(i + 1);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
            if (i != 0) {
                layoutParams.addRule(END_OF, i);
            }
            layoutParams.addRule(CENTER_VERTICAL);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(iv, layoutParams);//缩略图
            thumbViews.add(iv);
        }

        // Queued on the thumbnails so they run once the views are attached; centerThumbs needs
        // getWidth, and resetFloatPosition needs thumbsOffset and floatContainer.
        thumbViews.get(0).post(this::centerThumbs);
        thumbViews.get(1).post(this::resetFloatPosition);
        thumbViews.get(thumbViews.size() - 1).post(this::applyThumbOutlines);
    }

    private void seekToTouchX(float x) {
        int min = thumbsOffset;
        float fMin = min * 1.0f;

        // With a 1080 px screen at 3x density, thumbWidth is (1080 - 90) / 10 = 99, and in a 1080
        // px wide view thumbsOffset is 45; a touch at x 300 gives (300 - 45) / 99 = 2.57, so index
        // 2.
        int imageIndex = (int) ((x - min) / thumbWidth);
        if (imageIndex < 0) {
            imageIndex = 0;
        } else if (imageIndex >= THUMB_COUNT) {
            imageIndex = THUMB_COUNT - 1;
        }

        float floatX = x;
        // Keeps the float's centre at least half a float width inside the row; with floatWidth 118
        // in the same example it stays between 104 and 976.
        if (x < fMin + floatWidth * 1.0f / 2) {
            //不超出左边界
            floatX = min + floatWidth * 1.0f / 2;
        } else if (x > getWidth() - thumbsOffset - floatWidth * 1.0f / 2) {
            //不超出右边界
            floatX = getWidth() - thumbsOffset - floatWidth * 1.0f / 2;
        }

        moveFloatPlayer(floatX, imageIndex);
    }

    private void init(Context context) {
        // The context must be an Activity, since the screen width is read through it; any other
        // context throws ClassCastException.
        Activity activity = (Activity) context;
        int width = AndroidUtils.getRealScreenWidth(activity);
        int padding = AndroidUtils.dpToPxInt(context, 15);
        floatPadding = AndroidUtils.dpToPxInt(context, 2);
        // Ten thumbnails fill the screen width minus 15 dp on each side, and the float is 1.2
        // times a thumbnail in each direction.
        thumbWidth = (int) ((width - padding * 2) * 1.0f / 10);
        thumbHeight = (int) (thumbWidth * 1.4f);
        floatWidth = (int) (thumbWidth * 1.2f);
        floatHeight = (int) (thumbHeight * 1.2f);
        thumbViews = new ArrayList<>();
        thumbBitmaps = new ArrayList<>(THUMB_COUNT);

        // Forced left to right so that END_OF chaining and leftMargin follow touch x coordinates
        // even in right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        createThumbViews();
    }

    private void centerThumbs() {
        // Splits the leftover width evenly on both sides of the row; only the first thumbnail gets
        // the margin because the rest chain after it.
        thumbsOffset = (getWidth() - thumbWidth * THUMB_COUNT) / 2;
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) thumbViews.get(0).getLayoutParams();
        setLeftMargin(layoutParams, thumbsOffset);
        requestLayout();
    }

    private void resetFloatPosition() {
        // A TextureView float starts over the second thumbnail and reports progress thumbWidth /
        // validWidth, for example 99 / 990 = 0.1; any other view starts at 0.
        if (floatImage instanceof TextureView) {
            setFloatIndex(1);
            //由于index=1
            dispatchProgress(thumbWidth, false);
        } else {
            setFloatIndex(0);
            dispatchProgress(0, false);
        }
    }

    private void applyThumbOutlines() {
        thumbViews.get(0).setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(getContext(), 3),
                1));
        thumbViews.get(thumbViews.size() - 1).setOutlineProvider(new RoundedOutlineProvider(
                AndroidUtils.dpToPxInt(getContext(), 3), 2));
        thumbViews.get(0).setClipToOutline(true);
        thumbViews.get(thumbViews.size() - 1).setClipToOutline(true);
    }

    private void moveFloatPlayer(float x, int index) {
        floatIndex = index;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatContainer.getLayoutParams();
        // Converts the float's centre x to its left edge; floatWidth / 2 is integer division, 59
        // for a 118 px float.
        int leftMargin = (int) (x - floatWidth / 2);
        setLeftMargin(layoutParams, leftMargin);
        floatContainer.requestLayout();
        floatContainer.setVisibility(VISIBLE);
    }

    private void dispatchProgress(float safeX, boolean fromTouch) {
        float fWidth = 0.f;
        // validWidth is the width of the thumbnail row, 990 px in the example, and progressX is
        // clamped to 0 through validWidth.
        int validWidth = getWidth() - thumbsOffset * 2;
        float progressX = safeX < 0 ? fWidth : safeX > validWidth ? validWidth : safeX;
        float p = progressX / validWidth;

        if (percentListener != null) {
            if (fromTouch) {
                percentListener.onProgressChanging(p);
            } else {
                percentListener.onProgressChanged(p);
            }
        }
    }

    private void dispatchTouchProgress(MotionEvent event, boolean fromTouch) {
        float fWidth = floatWidth * 1.0f;
        // Measures from the float's left edge relative to the row, so a touch at x 300 gives 300 -
        // 59 - 45 = 196 and progress 196 / 990, about 0.198.
        float safeX = event.getX() - fWidth / 2 - thumbsOffset;
        dispatchProgress(safeX, fromTouch);
    }

    private void setFloatIndex(int index) {
        floatIndex = index;
        // Centres the float on the thumbnail at index; for index 1 with the example sizes the
        // float's left margin is 99 + 49 + 45 - 59 = 134.
        int leftMargin = index * thumbWidth + thumbWidth / 2 + thumbsOffset;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) floatContainer.getLayoutParams();
        setLeftMargin(layoutParams, leftMargin - floatWidth / 2);
        floatContainer.requestLayout();
        floatContainer.setVisibility(VISIBLE);
    }

    private void setLeftMargin(RelativeLayout.LayoutParams layoutParams, int margin) {
        layoutParams.leftMargin = margin;
    }

    public void initFloatPlayer(View floatPlayer) {
        floatImage = floatPlayer;
        floatContainer = new FrameLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(floatWidth, floatHeight);
        floatContainer.setLayoutParams(layoutParams);
        addView(floatContainer);

        FrameLayout.LayoutParams playerLayoutParam = new FrameLayout.LayoutParams(
                floatWidth - this.floatPadding * 2, floatHeight - this.floatPadding * 2);
        playerLayoutParam.gravity = Gravity.CENTER;
        floatContainer.addView(floatPlayer, playerLayoutParam);
        floatContainer.setBackgroundResource(2131231058);
        floatContainer.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(getContext(), 4)));
        floatContainer.setClipToOutline(true);
        // Stays hidden until setFloatIndex or moveFloatPlayer first positions it.
        floatContainer.setVisibility(INVISIBLE);
    }

    public void loadBitmap(int index, Bitmap bitmap) {
        if (index < 0
                || index > thumbViews.size() - 1) {
            return;
        }
        ImageView iv = thumbViews.get(index);
        iv.setImageBitmap(bitmap);
        // Appends while the list is shorter than index + 1, so list positions match thumbnail
        // indices only when bitmaps arrive in order 0, 1, 2 and so on.
        if (thumbBitmaps.size() <= index) {
            thumbBitmaps.add(bitmap);
        } else {
            thumbBitmaps.set(index, bitmap);
        }
    }

    public View getFloatImage() {
        return floatImage;
    }

    public List<ImageView> getImageViewList() {
        return thumbViews;
    }

    public boolean hasTouch() {
        return touched;
    }

    public void setOnPercentChangeListener(OnPercentChangeListener l) {
        percentListener = l;
    }

    public interface OnPercentChangeListener {
        void onProgressChanged(float p);

        void onProgressChanging(float p);
    }


}
