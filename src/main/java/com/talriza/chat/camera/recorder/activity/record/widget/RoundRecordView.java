/*
 * Implements a round record button over a progress ring, plus a filter panel, a speed selector and
 * a filter-name label that are created on demand. A press inside the ring either starts recording
 * through RecordCallback.onStartRecord (mode 0) or takes a photo (any other mode). Releasing
 * pauses through RecordCallback.onPause, and the ring shrinks if that call returns true. While
 * recording, dragging moves an indicator and sends zoom steps. The fields recording, touchCount
 * and pressTime are shared across touch events. Nothing responds until setCanTouchToStart(true) is
 * called.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import logging.Logger2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.animation.AnimationCallback;
import app.animation.AnimatorController;

import effect.EffectItem;

import app.util2.AndroidUtils;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.widget.CameraFilterView;
import com.talriza.chat.camera.widget.IndexedItemListener;
import com.talriza.chat.camera.widget.PositionListener;
import com.talriza.chat.utils.AnimUtils;

import app.util2.AndroidUtils;

import java.util.List;

public class RoundRecordView extends FrameLayout {

    private static String TAG = "RoundRecordView";
    private CircleProgressBar progressBar;
    private long pressTime;
    /**
     * Time in ms after the accepted press before a drag moves the indicator or zooms. The debounce
     * in onTouchEvent uses its own literal 500.
     */
    long longPressThreshold = 500;
    private RecordCallback callback;
    private boolean recording = false;
    private ValueAnimator zoomInAnimator;
    private ValueAnimator zoomOutAnimator;
    private int animDuration = 300;
    private float maxWidth, minWidth, solidWidth;
    private CameraFilterView filterView;
    private ViewStub filterStub, speedStub;
    private RadioGroup speedGroup;
    /**
     * Gate for both onTouchEvent and startRecord. It starts false, so touches are ignored and
     * startRecord returns early until setCanTouchToStart(true).
     */
    private boolean canTouchToStart = false;
    private TextView filterTextView;
    /**
     * Counts startRecord calls during one recording, and shrinkCircle resets it to 0. A quick tap
     * starts recording with count 1, and its release does not pause. A second accepted press
     * raises the count to 2, so that release pauses.
     */
    private int touchCount = 0;
    private Runnable hideTextRunnable = new Runnable() {
        @Override
        public void run() {
            clearFilterText();
        }
    };
    /**
     * Set on ACTION_DOWN. The value onTouchEvent returns needs both this flag and touchStarted to
     * be true.
     */
    private boolean touchOnCircle = false;
    private boolean touchStarted = false;
    /**
     * 0 means video recording. Any other value makes an accepted press take a photo instead.
     */
    public int mMode = 0;
    private AnimatorController takePhotoTweener;
    /**
     * Y position of the last zoom step. Vertical drag distance is measured from here.
     */
    private float lastY;
    private View recordIndicator;
    private TextView durationText;
    private TouchInterceptor touchInterceptor;

    public RoundRecordView(Context context) {
        super(context);
        initView(context);
    }

    public RoundRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoundRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cameraui_round_record_view, this);
        filterStub = (ViewStub) findViewById(R.id.filter_stub);
        speedStub = (ViewStub) findViewById(R.id.speed_stub);
        filterTextView = (TextView) findViewById(R.id.tv_filter_shadow);
        progressBar = findViewById(R.id.progress_bar);
        recordIndicator = findViewById(R.id.record_indicator);
        durationText = findViewById(R.id.duration_text);
        // These two widths are the end points of the zoom-in and zoom-out animators.
        minWidth = AndroidUtils.dpToPx(context, 72f);
        maxWidth = AndroidUtils.dpToPx(context, 86f);
        progressBar.setMinWidth(minWidth);
        // Read once here. It is the base width for startTakePhotoAnim.
        solidWidth = progressBar.getSolidWidth();
    }

    public void setTotalTime(long totalTime) {
        progressBar.setTotalTime(totalTime);
    }

    public void setInterceptRecordTouchEvent(TouchInterceptor interceptRecordTouchEvent) {
        touchInterceptor = interceptRecordTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only an ACTION_DOWN can hit. The test uses the progress bar's bounding rectangle in this
     * view's coordinates, with strict comparisons, so points on the edge do not count.
     */
    private boolean isTouchInCircle(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        final boolean left = event.getX() > progressBar.getX();
        final boolean right = event.getX() < (progressBar.getX() + progressBar.getWidth());
        final boolean top = event.getY() > progressBar.getY();
        final boolean bottom = event.getY() < (progressBar.getY() + progressBar.getHeight());
        return left && right && top && bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouchToStart) {
            return false;
        }
        Logger2.Companion.log(TAG, "onTouchEvent: interceptRecordTouchEvent:" + touchInterceptor);
        // If the interceptor claims the event, it is left unhandled here.
        if (touchInterceptor != null && touchInterceptor.onInterceptTouch(event)) {
            return false;
        }
        int pointCount = event.getPointerCount();
        // Multi-touch events are consumed so that nothing beneath them reacts. No recording action
        // is taken.
        if (pointCount >= 2) {
            LogUtils.infoWithTag(TAG, "两个按钮同时按" + event.getX() + event.getY() + "获得两点的坐标，此时禁止点击事件传递");
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOnCircle = isTouchInCircle(event);
                lastY = event.getY();
                Logger2.Companion.log(TAG, "onTouchEvent: isTouchCircleView:" + touchOnCircle);
                if (touchOnCircle) {
                    // Ignores a press that comes within 500 ms of the last accepted one. Example:
                    // a press accepted at 10000 ms, then a press at 10300 ms gives 300, which is
                    // not over 500, so touchStarted is false. pressTime starts at 0, so the first
                    // press is measured against time since boot.
                    touchStarted = SystemClock.elapsedRealtime() - pressTime > 500;
                    if (touchStarted) {
                        pressTime = SystemClock.elapsedRealtime();
                        if (mMode == 0) {
                            startRecord(true);
                        } else {
                            takePhoto();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMode == 0) {
                    // Runs on every up or cancel in mode 0, whether or not recording. It puts the
                    // indicator back in place and resets zoom to 1.
                    resetIndicator();
                    // Pauses after a hold longer than 500 ms, or on the release of a second tap.
                    // If onPause returns false, recording stays true and the ring stays large.
                    if (recording && ((touchStarted && (SystemClock.elapsedRealtime() - pressTime > 500)) || touchCount >= 2)) {
                        if (callback != null && callback.onPause()) {
                            shrinkCircle();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == 0) {
                    updateRecordIndicator(event);
                }
                break;
        }
        return touchOnCircle && touchStarted;
    }

    /**
     * For the first longPressThreshold ms only lastY follows the finger, so the zoom baseline
     * starts where the drag really begins. After that the indicator is centred on the finger. Each
     * vertical move of more than 5 dp from lastY sends one zoom step, upward meaning zoom in.
     * Example at 3x density: 5 dp is 15 px. From lastY 800, a move to 790 (10 px) sends nothing,
     * while 784 (16 px) sends handleZoom(true) and sets lastY to 784.
     */
    private void updateRecordIndicator(MotionEvent event) {
        if (SystemClock.elapsedRealtime() - pressTime < longPressThreshold) {
            lastY = event.getY();
            return;
        }
        LayoutParams lp = (LayoutParams) recordIndicator.getLayoutParams();
        final int top = (int) event.getY() - recordIndicator.getHeight() / 2;
        // If the indicator's top would be at or above the top edge, the whole move is skipped,
        // zoom included.
        if (top <= 0) {
            return;
        }
        lp.gravity = Gravity.START;
        lp.leftMargin = (int) event.getX() - recordIndicator.getWidth() / 2;
        lp.topMargin = top;
        recordIndicator.setLayoutParams(lp);
        if (callback != null
                && Math.abs(event.getY() - lastY) > AndroidUtils.dpToPxInt(getContext(), 5)) {
            callback.handleZoom(event.getY() < lastY);
            lastY = event.getY();
        }
    }

    /**
     * Acts only while recording. It clears touchCount, hides the indicator and duration text, and
     * animates the ring from maxWidth down to minWidth. The animator is created once and reused.
     * If it is already running, it is not restarted.
     */
    private void shrinkCircle() {
        if (recording) {
            touchCount = 0;
            recording = false;
            durationText.setVisibility(View.GONE);
            recordIndicator.setVisibility(View.GONE);
            if (zoomOutAnimator == null) {
                zoomOutAnimator = ValueAnimator.ofFloat(maxWidth, minWidth);
                zoomOutAnimator.setInterpolator(new LinearInterpolator());
                zoomOutAnimator.setDuration(animDuration);
                zoomOutAnimator.addUpdateListener(animation -> onZoomAnimUpdate(animation));
            }
            if (!zoomOutAnimator.isRunning()) {
                zoomOutAnimator.start();
            }
        }
    }

    private void resetIndicator() {
        LayoutParams lp = (LayoutParams) recordIndicator.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        recordIndicator.setLayoutParams(lp);
        if (callback != null) {
            callback.handleZoom(1f);
        }
    }

    /**
     * Shared by both zoom animators. Each frame sets the ring width to the animated value.
     */
    private void onZoomAnimUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        progressBar.updateProgressWidth(value);
    }

    public void setMode(int mMode) {
        this.mMode = mMode;
        if (progressBar != null) {
            progressBar.setMode(mMode);
        }

    }

    /**
     * Zero clears every clip and the duration text. Any other value in ms is shown as seconds
     * through a string resource, for example 2500 becomes 2.5.
     */
    public void setProgress(long progress) {
        if (progress == 0) {
            progressBar.clearClip();
            durationText.setText("");
        } else {
            durationText.setText(getContext().getString(2131886268, progress / 1000f));
        }
        progressBar.setProgress(progress);
    }

    public void takePhoto() {
        if (callback != null) {
            callback.onTakePhoto();
        }
    }
    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void addClip(long startTime) {
        progressBar.addClip(startTime);
    }

    public void updateClip(List<MediaInfo> clips) {
        progressBar.updateClip(clips);

    }

    public void setFixTimeList(List<Integer> timeList) {
        progressBar.setFixTimeList(timeList);
    }

    public void setShowSticker(boolean show) {
        progressBar.setShowSticker(show);
    }

    public long getProgress() {
        return progressBar.getProgress();
    }

    public void removeLastClip() {
        progressBar.removeLastClip();

    }

    public void removeAllClip() {
        progressBar.clearClip();
    }

    /**
     * Does nothing until showSpeed has inflated the group. It animates only when the group is not
     * already visible.
     */
    protected void showSpeedGroup() {
        if (speedGroup == null) {
            return;
        }
        if (speedGroup.getVisibility() != View.VISIBLE) {
            AnimUtils.animateVisibility(speedGroup, true, null);
        }
    }

    protected void hideSpeedGroup() {
        if (speedGroup != null) {
            speedGroup.setVisibility(GONE);
        }
    }

    /**
     * Must run after speedGroup is inflated. The default 1.0 button is checked before the listener
     * is attached, so onSpeedChecked does not run for that first selection.
     */
    protected void setupSpeedGroup(PositionListener positionListener) {
        RadioButton speed05 = (RadioButton) findViewById(R.id.rb_speed_05);
        RadioButton speed075 = (RadioButton) findViewById(R.id.rb_speed_075);
        RadioButton speed10 = (RadioButton) findViewById(R.id.rb_speed_10);
        RadioButton speed15 = (RadioButton) findViewById(R.id.rb_speed_15);
        RadioButton speed20 = (RadioButton) findViewById(R.id.rb_speed_20);
        speedGroup.check(R.id.rb_speed_10);
        speedGroup.setOnCheckedChangeListener((group, checkedId) -> onSpeedChecked(speed05, speed075, speed10, speed15, speed20, positionListener, group, checkedId));
    }

    /**
     * Resets the style of all five buttons, then styles the checked one and reports its position
     * in order, from 1 for 0.5 to 5 for 2.0. An unknown id leaves every button unstyled and
     * reports nothing.
     */
    private void onSpeedChecked(RadioButton speed05, RadioButton speed075, RadioButton speed10, RadioButton speed15, RadioButton speed20, PositionListener positionListener, RadioGroup group, int checkedId) {
        setSpeedViewUnCheck(speed05);
        setSpeedViewUnCheck(speed075);
        setSpeedViewUnCheck(speed10);
        setSpeedViewUnCheck(speed15);
        setSpeedViewUnCheck(speed20);
        switch (checkedId) {
            case R.id.rb_speed_05:
                if (positionListener != null) {
                    positionListener.onPosition(1);
                }
                setSpeedViewCheck(speed05);
                break;
            case R.id.rb_speed_075:
                if (positionListener != null) {
                    positionListener.onPosition(2);
                }
                setSpeedViewCheck(speed075);
                break;
            case R.id.rb_speed_10:
                if (positionListener != null) {
                    positionListener.onPosition(3);
                }
                setSpeedViewCheck(speed10);
                break;
            case R.id.rb_speed_15:
                if (positionListener != null) {
                    positionListener.onPosition(4);
                }
                setSpeedViewCheck(speed15);
                break;
            case R.id.rb_speed_20:
                if (positionListener != null) {
                    positionListener.onPosition(5);
                }
                setSpeedViewCheck(speed20);
                break;
        }
    }

    protected void setSpeedViewCheck(RadioButton radioButton) {
        radioButton.setTextColor(ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_3c3c3c));
        radioButton.setBackgroundResource(R.drawable.shape_yellow_5e5);
    }

    protected void setSpeedViewUnCheck(RadioButton radioButton) {
        radioButton.setTextColor(ContextCompat.getColor(getContext(), com.talriza.chat.net.R.color.color_c2c2c2));
        radioButton.setBackgroundResource(0);
    }

    /**
     * A ViewStub can inflate only once, so the panel is inflated on the first call and reused
     * after that. Every call then shows the given item and runs the open animation.
     */
    public void showFilter(int itemIndex, IndexedItemListener listener) {
        if (filterView == null) {
            View view = filterStub.inflate();
            filterView = (CameraFilterView) view.findViewById(R.id.filter_content);
        }
        if (filterView != null && filterView.getVisibility() != View.VISIBLE) {
            filterView.setVisibility(View.VISIBLE);
        }
        if (filterView != null) {
            filterView.show(itemIndex, listener);
            filterView.openAnim();
            filterView.open();
        }
    }

    public void showFilterTxt(String text, boolean needAnimator) {
        if (filterTextView != null && text != null) {
            // Posting runs the update from the text view's message queue rather than inside this
            // call.
            filterTextView.post(() -> showTextTemporarily(text, needAnimator));
        }
    }

    /**
     * Each call cancels the pending hide and schedules a new one 2000 ms later. Repeated calls
     * therefore keep the label visible until 2 s after the last one. "None" with needAnimator set
     * is shown as empty text.
     */
    private void showTextTemporarily(String text, boolean needAnimator) {
        if (TextUtils.equals(text, "None") && needAnimator) {
            text = "";
        }
        filterTextView.setText(text);
        filterTextView.setVisibility(View.VISIBLE);
        filterTextView.removeCallbacks(hideTextRunnable);
        filterTextView.postDelayed(hideTextRunnable, 2000);
    }

    private void clearFilterText() {
        filterTextView.setText("");
        filterTextView.setVisibility(View.GONE);
    }

    public void hideFilterTxt() {
        if (filterTextView != null) {
            // Cancels the pending clear, so the old text stays in place while the label is hidden.
            filterTextView.removeCallbacks(hideTextRunnable);
            filterTextView.setVisibility(GONE);
        }
    }

    public void hideFilter(boolean needAnimation) {
        if (filterView != null && filterView.getVisibility() != View.GONE) {
            // The panel is always closed. With animation, closeAnim is left to handle visibility.
            // Without it, the panel is hidden at once.
            filterView.close();
            if (needAnimation) {
                filterView.closeAnim();
            } else {
                filterView.setVisibility(View.GONE);
            }
        }
    }

    public EffectItem getFilter(int itemIndex) {
        return filterView != null ? filterView.getFilter(itemIndex) : null;
    }

    /**
     * The positionListener is bound only when the group is first inflated. Later calls keep that
     * first listener.
     */
    public void showSpeed(int currentSpeed, PositionListener positionListener) {
        if (speedGroup == null) {
            View view = speedStub.inflate();
            speedGroup = view.findViewById(R.id.speed_group);
            setupSpeedGroup(positionListener);
        }
        showSpeedGroup();
    }

    public void hideSpeed(boolean needAnim, View contentView) {
        if (speedGroup != null && speedGroup.getVisibility() != View.GONE) {
            if (needAnim) {
                hideSpeedGroup();
            } else {
                hideSpeedGroup();
            }
        }
    }

    public boolean isFilterVisable() {
        return filterView != null ? filterView.getVisibility() == View.VISIBLE : false;
    }

    public boolean isSpeedVisable() {
        return speedGroup != null ? speedGroup.getVisibility() == View.VISIBLE : false;
    }

    /**
     * Lifecycle and connectivity events reach the filter panel only while it is visible.
     */
    public void onResume() {
        if (filterView != null && filterView.getVisibility() == View.VISIBLE) {
            filterView.onResume();
        }
    }

    public void onPause() {
        if (filterView != null && filterView.getVisibility() == View.VISIBLE) {
            filterView.onPause();
        }
    }

    public void onConnectivityAvailable() {
        if (filterView != null && filterView.getVisibility() == View.VISIBLE) {
            filterView.onConnectivityAvailable();
        }
    }

    /**
     * A true result from onStartRecord marks recording as started. A true result from onPause lets
     * the ring shrink. handleZoom(boolean) is a drag step, and handleZoom(float) is called with 1
     * when the indicator resets.
     */
    public interface RecordCallback {
        boolean onStartRecord(boolean isTouch);

        boolean onPause();

        void handleZoom(boolean zoomIn);

        void handleZoom(float zoom);

        void onTakePhoto();
    }

    /**
     * While already recording, a call only raises touchCount. Otherwise it hides the filter panel
     * without animation and asks the callback. The state, the indicator and the zoom-in animation
     * change only if the callback returns true.
     */
    public void startRecord(boolean isTouch) {
        Logger2.Companion.log(TAG, "startRecord: canTouchToStart:" + canTouchToStart + " isRunning:" + recording + " mTouchCount:" + touchCount + " callback:" + callback);
        if (!canTouchToStart) {
            return;
        }
        if (recording) {
            touchCount++;
            return;
        }
        hideFilter(false);
        if (callback != null && callback.onStartRecord(isTouch)) {
            recording = true;
            touchCount++;
            recordIndicator.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            if (zoomInAnimator == null) {
                zoomInAnimator = ValueAnimator.ofFloat(minWidth, maxWidth);
                zoomInAnimator.setInterpolator(new LinearInterpolator());
                zoomInAnimator.setDuration(animDuration);
                zoomInAnimator.addUpdateListener(animation -> onZoomAnimUpdate(animation));
            }
            if (!zoomInAnimator.isRunning()) {
                zoomInAnimator.start();
            }
        }
    }

    public boolean setCanTouchToStart(boolean canTouchToStart) {
        this.canTouchToStart = canTouchToStart;
        return canTouchToStart;
    }

    /**
     * The ring shrinks only if recording, but the current progress is always added as a clip mark.
     */
    public void stopRecord() {
        shrinkCircle();
        addClip(getProgress());
    }

    /**
     * Runs a 50 ms width tween on the solid centre. The shrink leg goes from solidWidth to 0.9 of
     * it, and its onEnd chains the grow leg back. Example: 40 becomes 36 and then 40 again. It
     * returns early if solidWidth was not positive at init. The tween controller is reused between
     * runs.
     */
    public void startTakePhotoAnim(boolean isShrink) {
        if (progressBar == null) {
            return;
        }
        if (solidWidth <= 0) {
            return;
        }
        if (takePhotoTweener == null) {
            takePhotoTweener = new AnimatorController();
        }
        final float startWidth = solidWidth * (isShrink ? 1f : .9f);
        final float endWidth = solidWidth * (isShrink ? .9f : 1f);
        takePhotoTweener.start(startWidth, endWidth, 50, new AnimationCallback() {
            @Override
            public void onProgress(float value) {
                if (progressBar != null) {
                    progressBar.setSolidWidth(value);
                    progressBar.invalidate();
                }
            }

            @Override
            public void start() {

            }

            @Override
            public void onEnd() {
                if (isShrink) {
                    startTakePhotoAnim(false);
                }
            }
        });
    }

    public interface TouchInterceptor {
        boolean onInterceptTouch(MotionEvent ev);
    }
}
