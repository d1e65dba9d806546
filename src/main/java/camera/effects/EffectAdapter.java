/*
 * Feeds seven preset effects into a RecyclerView and turns press-and-hold gestures on each item
 * into callbacks. The effects are built once in the constructor. Binding colours each item's ring
 * from a palette by position and attaches a fresh touch listener. A press starts a one-shot
 * background HandlerThread that checks after 200 ms whether the press is still pending; if it is,
 * the long-press path marks the ring and posts the click listener onto the UI thread. A release
 * after a long press calls the tap-up listener, and the adapter-wide longPressActive flag allows
 * only one press at a time.
 */
package camera.effects;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.faceunity.entity.Effect;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.camera.widget.CircleView;
import com.talriza.chat.net.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;
import app.util2.AndroidUtils;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> implements View.OnClickListener, View.OnTouchListener {

    /**
     * Seven ring colour resources, chosen by adapter position modulo the array length. With seven
     * effects each item gets its own colour, while a position of 9 would wrap to 9 % 7 = 2. The
     * same resource id is also passed on as EffectInfo.ratioIndex.
     */
    private static final int[] FILTER_COLORS = new int[]{
            R.color.btn_effect_shake,
            R.color.btn_effect_xsignal,
            R.color.btn_effect_soul,
            R.color.btn_effect_illusion,
            R.color.btn_effect_blur,
            R.color.btn_effect_green,
            R.color.btn_effect_line
    };

    private List<Effect> effects;
    private ItemClickListener clickListener;
    private OnItemTapUpListener tapUpListener;
    private Map<String, Integer> iconResIds = new HashMap<>();
    private Map<String, Integer> filterIds = new HashMap<>();
    private Map<String, Integer> orderIndexes = new HashMap<>();
    private Map<String, String> descriptions = new HashMap<>();
    private int itemWidth;
    /**
     * Shared by every item's touch listener. It is set on a press and cleared on release or
     * cancel, so any other press in the list is refused while one is in progress.
     */
    boolean longPressActive;
    private float touchSlop;
    private long longPressTimeout;
    /**
     * Handler on the current one-shot timer thread; it is replaced on each press and stays
     * non-null after its looper quits.
     */
    private Handler touchHandler;

    /**
     * Builds the effect list right away, so the item count is fixed once the adapter exists.
     */
    public EffectAdapter(Context context, int itemWidth) {
        this.itemWidth = itemWidth;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        loadEffects(context);
    }

    /**
     * Derives the bundle asset path from the name, so "MODE_GHOST" becomes
     * "effect/musicfilter/MODE_GHOST.bundle", and resolves the description string resource
     * immediately. The effect is appended in call order, which fixes its adapter position.
     */
    private void addEffect(Context context, String name, int iconId, int description, int filterId, int index) {
        String bundle = "effect/musicfilter/" + name + ".bundle";
        String desc = context.getString(description);
        Effect effect = new Effect(name, iconId, bundle, 4, 11, desc);
        effect.animationFilterId = filterId;
        effect.order = index;
        effects.add(effect);
    }

    /**
     * Drops any pending delayed check and ends the timer thread's looper; quitSafely lets messages
     * that are already due run first. It runs before each new timer, when a move triggers the long
     * press, and on release.
     */
    private void cancelLongPressTimer() {
        if (touchHandler != null) {
            touchHandler.removeCallbacksAndMessages(null);
            touchHandler.getLooper().quitSafely();
        }
    }

    /**
     * May run on the timer thread, which is why the ring uses postInvalidate. Without a click
     * listener nothing happens. If the holder is no longer bound, the callback is skipped;
     * otherwise it is posted to the item view so it runs on the UI thread.
     */
    private void fireLongPress(EffectViewHolder holder, String filter, Effect effect) {
        if (clickListener == null) {
            return;
        }

        holder.circleView.setLongPress(true);
        holder.circleView.postInvalidate();
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        EffectInfo info = new EffectInfo();
        info.page = UIEditorPage.FILTER_EFFECT;
        info.effect = effect;
        info.setPath(filter);
        info.id = effect.animationFilterId;
        info.ratioIndex = FILTER_COLORS[position % FILTER_COLORS.length];
        holder.itemView.post(() -> notifyItemClick(info, position));
    }

    /**
     * Runs on the UI thread from the release branch, so the ring is reset with a plain invalidate.
     * The listener is called directly with the same EffectInfo fields the long press builds.
     */
    private void fireTapUp(EffectViewHolder holder, String filter, Effect effect) {
        holder.circleView.setLongPress(false);
        holder.circleView.invalidate();
        if (tapUpListener != null) {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            EffectInfo info = new EffectInfo();
            info.effect = effect;
            info.page = UIEditorPage.FILTER_EFFECT;
            info.setPath(filter);
            info.id = effect.animationFilterId;
            info.ratioIndex = FILTER_COLORS[position % FILTER_COLORS.length];
            tapUpListener.onItemTapUp(info, position);
        }
    }

    /**
     * Positions 0 to 6 follow this call order, and the last argument becomes Effect.order, from 1
     * to 7.
     */
    private void loadEffects(Context context) {
        effects = new ArrayList<>();
        addEffect(context, "MODE_ABERRATION",
                2131689545,
                2131886143,
                9,
                1);
        addEffect(context, "MODE_STRIPE",
                2131689547,
                2131886145,
                5,
                2);
        addEffect(context, "MODE_GHOST",
                2131689546,
                2131886144,
                3,
                3);
        addEffect(context, "MODE_DOT",
                2131689543,
                2131886141,
                8,
                4);
        addEffect(context, "MODE_GAUSSIAN",
                2131689541,
                2131886138,
                2,
                5);
        addEffect(context, "MODE_EDGE",
                2131689542,
                2131886139,
                1,
                6);
        addEffect(context, "MODE_TIME",
                2131689544,
                2131886142,
                4,
                7);
    }

    /**
     * Returns null for a negative index, an index at or past the end, or a missing list, so bind
     * can skip the item.
     */
    public Effect getEffect(int position) {
        return effects != null && position < effects.size() && position >= 0
                ? effects.get(position)
                : null;
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        Effect e = getEffect(position);
        if (e == null) {
            return;
        }

        int iconId = e.getIconResId();
        // A null or empty description falls back to a fixed string resource.
        if (TextUtils.isEmpty(e.description())) {
            holder.labelView.setText(2131887588);
        } else {
            holder.labelView.setText(e.description());
        }
        // Only a positive icon id counts as a real icon. Otherwise a fallback image and a black
        // ring replace the palette colour.
        if (iconId > 0) {
            holder.iconView.setImageResource(iconId);

            holder.circleView.setColor(FILTER_COLORS[position % FILTER_COLORS.length]);
        } else {
            holder.iconView.setImageResource(2131231046);
            holder.circleView.setColor(Color.BLACK);
        }

        // Each bind creates a new listener that captures this holder and effect, so press state
        // starts fresh whenever a row is rebound.
        EffectTouchListener listener = new EffectTouchListener(holder, null, e);
        holder.touchArea.setOnTouchListener(listener);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position, List<Object> payloads) {
        // The library default forwards to the two-argument bind, so a payload update redoes a full
        // bind.
        super.onBindViewHolder(holder, position, payloads);
    }


    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The holder forces the item width to itemWidth, so the inflated layout need not set it.
        View view = inflater.inflate(2131558794, parent, false);
        return new EffectViewHolder(view, itemWidth);
    }

    /**
     * Expects a listener to be present; fireLongPress checks for one before posting here.
     */
    private void notifyItemClick(EffectInfo info, int position) {
        clickListener.onItemClick(info, position);
    }

    @Override
    public int getItemCount() {
        return effects != null ? effects.size() : 0;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    public void setClickListener(ItemClickListener l) {
        this.clickListener = l;
    }

    public void setTapUpListener(OnItemTapUpListener listener) {
        this.tapUpListener = listener;
    }

    /**
     * Per-binding press state machine. pressStartTime holds the press time while a long press is
     * pending, 0 once the long press has fired, and -1 after release. Trace: a press at 1000 ms
     * released at 1100 ms leaves the value at 1000, so release fires nothing. If the press is held
     * past 1200 ms, the timer sets the value to 0 and fires the long press, and the later release
     * fires tap-up.
     */
    private class EffectTouchListener implements View.OnTouchListener {

        private final EffectViewHolder holder;
        private final String name;
        private Effect effect;

        private long pressStartTime = 0;
        private float downX = 0;
        private float downY = 0;

        public EffectTouchListener(EffectViewHolder holder, String name, Effect effect) {
            this.holder = holder;
            this.name = name;
            this.effect = effect;
        }

        /**
         * Runs on the timer thread 200 ms after the press. The lock pairs with the touch branches
         * so the check-and-reset happens only once, whichever thread arrives first. Afterwards the
         * thread quits its own looper, which ends the one-shot thread.
         */
        private void fireDelayedLongPress() {
            synchronized (this) {
                if (pressStartTime > 0) {
                    if (SystemClock.elapsedRealtime() - pressStartTime >= 200) {
                        pressStartTime = 0;
                        fireLongPress(holder, name, effect);
                    }
                }
            }
            Looper.myLooper().quitSafely();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false refuses this gesture while another press holds the shared
                    // flag, so this listener gets no further events for it.
                    if (longPressActive) {
                        return false;
                    }

                    longPressActive = true;
                    pressStartTime = SystemClock.elapsedRealtime();
                    // Stops any earlier timer thread before starting a new one for this press.
                    cancelLongPressTimer();
                    HandlerThread handlerThread = new HandlerThread("onTouch");
                    handlerThread.start();
                    touchHandler = new Handler(handlerThread.getLooper());
                    touchHandler.postDelayed(this::fireDelayedLongPress, 200);
                    downX = event.getX();
                    downY = event.getY();
                    // Keeps the parent from taking the press to scroll while the hold is being
                    // timed.
                    holder.itemView.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // From the first move on, the parent may intercept again, so a drag can still
                    // scroll the list.
                    holder.itemView.getParent().requestDisallowInterceptTouchEvent(false);
                    // A move of 5 pixels or more on either axis returns without the time check and
                    // leaves the decision to the timer thread.
                    if (Math.abs(event.getX() - downX) >= 5 || Math.abs(event.getY() - downY) >= 5) {
                        return true;
                    }

                    // Also checks elapsed time here, on the UI thread, in case a move arrives at
                    // or after 200 ms before the timer runs. It cancels the timer so the long
                    // press fires only once.
                    synchronized (this) {
                        if (pressStartTime > 0) {
                            if (SystemClock.elapsedRealtime() - pressStartTime >= 200) {
                                pressStartTime = 0;
                                cancelLongPressTimer();
                                fireLongPress(holder, name, effect);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    longPressActive = false;
                    cancelLongPressTimer();
                    holder.iconView.setPressed(false);
                    // Tap-up fires only if a long press has already fired, so a quick tap produces
                    // no callback. Setting -1 afterwards stops a late timer run from firing,
                    // because that run needs a positive start time.
                    synchronized (this) {
                        if (pressStartTime == 0) {
                            fireTapUp(holder, name, effect);
                        }
                        pressStartTime = -1;
                    }
                    holder.itemView.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            return true;
        }
    }

    /**
     * Sizes each item to the given width and derives the ring and icon sizes from it.
     */
    static class EffectViewHolder extends RecyclerView.ViewHolder {

        CircleView circleView;
        ImageView iconView;
        TextView labelView;
        View touchArea;

        public EffectViewHolder(View itemView, int width) {
            super(itemView);

            circleView = itemView.findViewById(R.id.ig_color_progress);
            iconView = itemView.findViewById(R.id.btn_icon);
            labelView = itemView.findViewById(R.id.label);
            touchArea = itemView.findViewById(R.id.touch_area);

            // Reuses the inflated layout params when they exist; otherwise it creates params with
            // the given width and wrap-content height.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params != null) {
                params.width = width;
            } else {
                params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            itemView.setLayoutParams(params);

            // Ring sizes are half the width minus 4 dp normally and minus 3 dp when pressed, so
            // the pressed ring is 1 dp larger. For example, width 200 px at density 2 gives 92 px
            // and 94 px. The icon becomes a width-by-width square. When the width is 0 or less,
            // both keep their layout sizes.
            if (width > 0) {
                circleView.setNormalWidth(width / 2 - AndroidUtils.dpToPxInt(itemView.getContext(), 4));
                circleView.setPressWidth(width / 2 - AndroidUtils.dpToPxInt(itemView.getContext(), 3));
                circleView.invalidate();

                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
                if (lp != null) {
                    lp.width = lp.height = width;
                } else {
                    lp = new ConstraintLayout.LayoutParams(width, width);
                }
                iconView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Receives the EffectInfo and adapter position when a press is released after its long press.
     */
    public interface OnItemTapUpListener {
        void onItemTapUp(EffectInfo info, int position);
    }
}
