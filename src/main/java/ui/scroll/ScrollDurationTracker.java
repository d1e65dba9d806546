/*
 * Converts a RecyclerView's horizontal scroll position into a time within a fixed total duration
 * and reports it to a ProgressListener on the main thread. attachTo installs two listeners. A
 * touch listener tracks whether a finger is down, and a scroll listener sums dx into
 * scrolledDistance and scales it by totalDuration over getScrollRange. Progress is sent only while
 * the view is touched, dragging or settling, and reaching idle sends the last computed duration as
 * completion. getDuration works differently: it scales a caller-set offset over the same range.
 */
package ui.scroll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollDurationTracker {
    /**
     * The duration that a scroll across the full range maps to; held as a float, so very large
     * values lose precision.
     */
    private float totalDuration;
    /**
     * Width in pixels of one item, used to size the range.
     */
    private int itemSpan;
    private float scrollRange;
    /**
     * Running sum of dx since attach; nothing here resets it.
     */
    private float scrolledDistance;
    private RecyclerView recyclerView;
    /**
     * Duration from the most recent onScrolled call, reported when scrolling goes idle.
     */
    private long lastDuration = 0;
    private boolean touching = false;
    /**
     * Set only through setOffset and read only by getDuration, independent of the tracked scroll.
     */
    private float offset = 0;
    private int scrollState;
    private ProgressListener listener;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            long duration = bundle.getLong("duration");
            // 2: progress while scrolling, 3: scrolling has come to rest
            switch (msg.what) {
                case 2:
                    listener.onProgress(duration);
                    break;
                case 3:
                    if (listener != null) {
                        listener.onComplete(duration);
                    }
                    break;
            }
        }
    };

    public ScrollDurationTracker(long totalDuration, int itemSpan) {
        this.totalDuration = totalDuration;
        this.itemSpan = itemSpan;
    }

    public float getScrollRange() {
        if (recyclerView == null) {
            return 0F;
        }
        if (recyclerView.getAdapter() == null) {
            return 0F;
        }
        // Zero or less doubles as "not yet computed". Once the range is positive it is cached, so later
        // changes to the adapter size are not picked up. Example: 12 items with itemSpan 100 give
        // (12 - 2) * 100 = 1000.
        if (scrollRange <= 0) {
            scrollRange = ((recyclerView.getAdapter()).getItemCount() - 2) * itemSpan;
        }
        return scrollRange;
    }

    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Replaces any touch listener already set on the view; returning false below leaves touch
        // handling to the RecyclerView.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture also counts as the finger lifting.
                    case MotionEvent.ACTION_CANCEL:
                        touching = false;
                        break;
                }
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Sent before scrollState is updated. The completion carries lastDuration
                    // instead of recomputing the duration.
                    Message msg = handler.obtainMessage(3);
                    Bundle data = new Bundle();
                    data.putLong("duration", lastDuration);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only dx is summed, so vertical scrolling leaves the duration unchanged.
                scrolledDistance += dx;
                // Example: totalDuration 30000 and a range of 1000 with 250 px scrolled give 30000
                // * 0.25 = 7500.
                long duration = (long) (totalDuration * (scrolledDistance / getScrollRange()));
                // No progress is sent when no listener is set, or when the view moves while
                // untouched and in the idle state.
                if (listener != null && (touching || scrollState == RecyclerView.SCROLL_STATE_DRAGGING || scrollState == RecyclerView.SCROLL_STATE_SETTLING)) {
                    Message msg = handler.obtainMessage(2);
                    Bundle data = new Bundle();
                    data.putLong("duration", duration);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
                // Updated even when no progress was sent, so the idle completion still reflects
                // the final position.
                lastDuration = duration;
            }
        });
    }

    public long getDuration() {
        // Example: offset 500 over a range of 1000 with totalDuration 30000 gives 15000.
        return (long) (totalDuration * offset / getScrollRange());
    }

    public float getOffset() {
        return offset;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * Both methods are called on the main thread through the handler.
     */
    public interface ProgressListener {
        void onProgress(long currentDuration);

        void onComplete(long currentDuration);
    }
}
