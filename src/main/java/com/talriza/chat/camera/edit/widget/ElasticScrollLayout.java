/*
 * Wraps its first child, handled as a RecyclerView with a LinearLayoutManager, a ScrollView or a
 * HorizontalScrollView, and lets it be dragged past its scroll edge with a rubber-band effect. On
 * each move, dispatchTouchEvent asks the edge helpers whether the drag heads outward from a
 * reached edge. If so, it cancels the child's touch, lays the child out at 35% of the drag beyond
 * originalBounds and notifies the ScrollListener; on release, resetPosition animates it back. A
 * GestureDetector also estimates fling travel with spline formulas, and when a fling would carry
 * the content past an edge it posts animateFling to shift the child by the clamped leftover and
 * spring back. originalBounds, captured in onLayout, is the rest position that drags, flings and
 * resets are all measured from.
 */
package com.talriza.chat.camera.edit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.AndroidUtils;

public class ElasticScrollLayout extends RelativeLayout {
    /**
     * Fling friction from the platform configuration; multiplied by physicalCoeff it forms the
     * base scale of the spline formulas below.
     */
    private static final float scrollFriction = ViewConfiguration.getScrollFriction();
    /**
     * Ratio of two logarithms, about 2.358; getFlingOffset raises the velocity term to decelRatio
     * / (decelRatio - 1), about 1.736.
     */
    private static final float decelRatio = (float) (Math.log(0.78) / Math.log(0.9));
    /**
     * Static yet assigned in each constructor, so the display density of the most recently
     * constructed instance applies to all instances. Density 3 gives 3 * 160 * 386.0878 * 0.84,
     * about 155,671.
     */
    private static float physicalCoeff;

    /**
     * Set only in onFinishInflate and dereferenced without checks by most methods, so the layout
     * must declare a child in XML.
     */
    private View scrollChild;
    /**
     * Caps for the fling distances and divisors that turn a fling offset into an animation
     * duration.
     */
    private final int screenWidth;
    private final int screenHeight;

    /**
     * Drag anchor; moved to the latest point on every event that does not over-scroll, so the
     * displacement counts only movement made while the child is held at an edge.
     */
    private float downX;
    private float downY;
    /**
     * Scroll axis; edge checks and displacements use only this axis. Set by updateOrientation
     * after inflation or by setOrientation.
     */
    private boolean horizontal;
    /**
     * Child's rest bounds in this layout's coordinates.
     */
    private final Rect originalBounds = new Rect();
    /**
     * True while the child is displaced from originalBounds; the reset paths check it before
     * animating back.
     */
    private boolean overScrolled = false;
    /**
     * When false, dispatchTouchEvent returns true at its end without passing the event on. It
     * turns false once a move over-scrolls and true again on the next DOWN or move that does not.
     */
    private boolean consumeTouch = false;
    /**
     * Recomputed in onFling and animateFling; a cap of 0 (no item decoration, or a child that is
     * not a RecyclerView) clamps the fling offset to 0.
     */
    private int maxFlingX;
    private int maxFlingY;
    /**
     * Most recent fling animation; every touch event inside the bounds cancels it.
     */
    private TranslateAnimation translateAnimation;
    /**
     * Leftover fling travel past the edge, written by onFling and read when flingRunnable fires.
     */
    double flingOffsetX;
    double flingOffsetY;

    private final GestureDetector gestureDetector;
    /**
     * Posted with a delay by onFling so the overshoot animation starts about when the content
     * reaches its edge.
     */
    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            animateFling(flingOffsetX, flingOffsetY);
        }
    };

    /**
     * Called on each move event that displaces the child, so it can fire many times during one
     * drag.
     */
    public interface ScrollListener {
        void onOverScroll();
    }

    private ScrollListener scrollListener;

    public ElasticScrollLayout(Context context) {
        this(context, null);
    }

    public ElasticScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to Activity for the screen metrics, so inflating this view with any
     * other context type throws a ClassCastException.
     */
    public ElasticScrollLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = AndroidUtils.getRealScreenWidth((Activity) context);
        screenHeight = AndroidUtils.getContentHeight((Activity) context);
        physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * 0.84f;

        // Only onFling acts; the other callbacks do nothing, and dispatchTouchEvent ignores the
        // detector's return value.
        GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Signed spline distance for each axis; the velocity is truncated to int first.
                flingOffsetX = getFlingOffset((int) velocityX);
                flingOffsetY = getFlingOffset((int) velocityY);
                // left is the content start relative to the child, negative when scrolled away
                // from it. right is the gap between the content end and the child's right edge,
                // negative while content extends past it.
                int left = getChildLeft();
                int right = getChildRight();
                double duration = 0;
                boolean needFling = false;
                maxFlingX = getFlingDistanceXMax();
                maxFlingY = getFlingDistanceYMax();

                // Positive travel while the start is hidden overshoots when it exceeds the hidden
                // part. Example: distance 500 and left -300 leave 200 past the edge, and the delay
                // is the spline time to cover 300 px, in ms.
                if (flingOffsetX > 0 && left < 0) {
                    if (flingOffsetX + left > 0) {
                        needFling = true;
                    }
                    duration = getSplineDuration(left, (int) velocityX) * 1000;
                }
                // Mirror case toward the end: distance -500 with right -300 overshoots, since -500
                // < -300.
                if (flingOffsetX < 0 && right < 0) {
                    if (flingOffsetX < right) {
                        needFling = true;
                    }

                    duration = getSplineDuration(right, (int) velocityX) * 1000;
                }
                // Keeps only the part beyond the edge: 500 + (-300) = 200, or -500 - (-300) =
                // -200.
                if (flingOffsetX > 0) {
                    flingOffsetX += left;
                } else {
                    flingOffsetX -= right;
                }

                // Clamps to an eighth of the cap: with maxFlingX 1080, an offset of 200 becomes
                // 135.
                if (Math.abs(flingOffsetX) > maxFlingX * 1f / 8) {
                    flingOffsetX = (flingOffsetX > 0 ? maxFlingX : -maxFlingX) * 1f / 8;
                }

                // The vertical offset is only clamped; whether a fling animates at all is decided
                // by the horizontal checks above.
                if (Math.abs(flingOffsetY) > maxFlingY * 1f / 8) {
                    flingOffsetY = (flingOffsetY > 0 ? maxFlingY : -maxFlingY) * 1f / 8;
                }

                // removeCallbacks keeps at most one overshoot pending when flings follow each
                // other.
                if (needFling) {
                    removeCallbacks(flingRunnable);
                    postDelayed(flingRunnable, (long) duration);
                }

                return false;
            }
        };

        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    // Distance a fling with the given velocity travels; the sign follows the velocity.
    private double getFlingOffset(int velocity) {
        // Equal to base * (0.35 * |v| / base) ^ 1.736 with base = friction * coeff. Example,
        // assuming a friction of 0.015 and density 3: base is about 2335, and |v| = 4000 gives
        // 2335 * 0.5996 ^ 1.736, about 961 px.
        double distance = scrollFriction * physicalCoeff
                * Math.exp(decelRatio / (decelRatio - 1.0) * getSplineDecay(velocity));
        return velocity <= 0 ? -distance : distance;
    }

    /**
     * About -0.512 for |v| = 4000 in the example above; zero velocity gives negative infinity,
     * which makes getFlingOffset return zero.
     */
    private double getSplineDecay(int velocity) {
        float FLING_MODIFIER = 0.35f;
        return Math.log(FLING_MODIFIER * Math.abs(velocity) / (scrollFriction * physicalCoeff));
    }

    /**
     * Kinematic form sqrt(v^2 + 2 * decay * |left|), a final speed signed like the velocity. With
     * v = 4000, decay -0.512 and left -300 it is about 3999.96.
     */
    private double getSplinePosition(double left, int velocity) {
        double f = getSplineDecay(velocity);
        double x = Math.sqrt(f * 2 * Math.abs(left) + velocity * velocity);
        return velocity > 0 ? x : -1 * x;
    }

    /**
     * Seconds, as speed change over decay: |3999.96 - 4000| / 0.512 is about 0.075 s, so onFling
     * waits about 75 ms.
     */
    private double getSplineDuration(double position, int velocity) {
        return Math.abs((getSplinePosition(position, velocity) - velocity) / getSplineDecay(velocity));
    }

    /**
     * Posted to the child's queue, so a layout manager attached later in the same main-thread task
     * is seen. A setOrientation call made before this runs can be overwritten.
     */
    private void postOrientationUpdate() {
        scrollChild.post(this::updateOrientation);
    }

    private void updateOrientation() {
        // Here and in the helpers below, a layout manager that is not a LinearLayoutManager throws
        // on the cast; a null one leaves horizontal unchanged.
        if (scrollChild instanceof RecyclerView) {
            LinearLayoutManager lm = (LinearLayoutManager) ((RecyclerView) scrollChild).getLayoutManager();
            if(lm != null)
            horizontal = lm.getOrientation() == LinearLayoutManager.HORIZONTAL;
        } else {
            // Any child other than a RecyclerView or ScrollView, HorizontalScrollView included, is
            // treated as horizontal.
            horizontal = !(scrollChild instanceof ScrollView);
        }
    }

    public void setOrientation(boolean horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollChild = getChildAt(0);
        postOrientationUpdate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Laying out the child directly during drags does not run this method, so these rest
        // bounds survive an over-scroll until the next real layout pass.
        originalBounds.set(scrollChild.getLeft(),
                scrollChild.getTop(),
                scrollChild.getRight(),
                scrollChild.getBottom());
    }

    private void resetPosition() {
        // Offset along the axis only. The animation draws the child moving from that offset to 0
        // while the child is already laid out at rest: at rest + 35 it animates from 35 to 0 over
        // 400 ms.
        int left = horizontal ? scrollChild.getLeft() - originalBounds.left : 0;
        int top = horizontal ? 0 : scrollChild.getTop() - originalBounds.top;
        TranslateAnimation animation = new TranslateAnimation(left, 0, top, 0);
        animation.setDuration(400);
        animation.setInterpolator(new DecelerateInterpolator());
        scrollChild.startAnimation(animation);
        scrollChild.layout(originalBounds.left,
                originalBounds.top,
                originalBounds.right,
                originalBounds.bottom);
        overScrolled = false;
    }

    /**
     * Returns 0 when nothing can be measured: no layout manager, no view for the position, or
     * another child type. Only the first item decoration's offsets count.
     */
    private int getChildLeft(){
        if (scrollChild instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollChild;
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (llm != null && !AndroidUtils.isRtlLayout()) {
                int firstPosition = llm.findFirstVisibleItemPosition();
                View firstItem = llm.findViewByPosition(firstPosition);
                if (firstItem != null) {
                    int decorLeft = 0;

                    if (recyclerView.getItemDecorationCount() > 0) {
                        Rect rect = new Rect();
                        recyclerView.getItemDecorationAt(0).getItemOffsets(rect, firstItem, recyclerView, new RecyclerView.State());
                        decorLeft = rect.left;
                    }

                    // Estimates the content start from the first visible item, assuming equal
                    // widths and only the first decoration's offset. Example: position 3, left
                    // -20, width 100, no decoration gives -20 - 100*3 = -320.
                    return firstPosition == 0 ? firstItem.getLeft() - decorLeft : firstItem.getLeft() - decorLeft - (firstItem.getWidth() + decorLeft) * firstPosition;
                }
            } else if(llm != null) {
                // RTL steps back lastPosition - 1 widths from the last visible item unless it is
                // the final one. Example: position 5 of 10, left 50, width 100, no decoration: 50
                // - 100 * 4 = -350.
                int lastPosition = llm.findLastVisibleItemPosition();
                int size = llm.getItemCount();
                View lastItem = llm.findViewByPosition(lastPosition);
                if (lastItem != null) {
                    int decorLeft = 0;
                    if (recyclerView.getItemDecorationCount() > 0) {
                        Rect rect = new Rect();
                        recyclerView.getItemDecorationAt(0).getItemOffsets(rect, lastItem, recyclerView, new RecyclerView.State());
                        decorLeft = rect.left;
                    }

                    return lastPosition == size -1 ? lastItem.getLeft() - decorLeft : lastItem.getLeft() - decorLeft - (lastItem.getWidth() + decorLeft) * (lastPosition - 1);
                }
            }
        } else if (scrollChild instanceof HorizontalScrollView) {
            HorizontalScrollView hsv = (HorizontalScrollView) scrollChild;
            // The inner content's left within the HorizontalScrollView; scrolling changes scrollX,
            // not this value.
            return hsv.getChildAt(0).getLeft();
        }

        return 0;
    }

    /**
     * Returns 0 when nothing can be measured, as in getChildLeft.
     */
    private int getChildRight() {
        if (scrollChild instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollChild;
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (llm != null && !AndroidUtils.isRtlLayout()) {
                int lastPosition = llm.findLastVisibleItemPosition();
                int size = llm.getItemCount();
                View lastItem = llm.findViewByPosition(lastPosition);
                if (lastItem != null) {
                    int decorRight = 0;

                    if (recyclerView.getItemDecorationCount() > 0) {
                        Rect rect = new Rect();
                        recyclerView.getItemDecorationAt(0).getItemOffsets(rect, lastItem, recyclerView, new RecyclerView.State());
                        decorRight = rect.right;
                    }

                    // Example: child width 1080, last visible position 7 of 10 with right 1100 and
                    // width 100, no decoration: 1080 - 1100 - 100 * 2 = -220.
                    return lastPosition == size - 1 ? scrollChild.getRight() - scrollChild.getLeft() - lastItem.getRight() - decorRight : scrollChild.getRight() - scrollChild.getLeft() - lastItem.getRight() - decorRight - (lastItem.getWidth() + decorRight) * (size - 1 - lastPosition);
                }
            } else if (llm != null) {
                int firstPosition = llm.findFirstVisibleItemPosition();
                View firstItem = llm.findViewByPosition(firstPosition);
                if (firstItem != null) {
                    int decorRight = 0;
                    if (recyclerView.getItemDecorationCount() > 0) {
                        Rect rect = new Rect();
                        recyclerView.getItemDecorationAt(0).getItemOffsets(rect, firstItem, recyclerView, new RecyclerView.State());
                        decorRight = rect.right;
                    }

                    // RTL mirror of the estimate, starting from the first visible item and
                    // stepping firstPosition - 1 widths.
                    return firstPosition == 0 ? -(firstItem.getRight() + decorRight - scrollChild.getRight() + scrollChild.getLeft()) : -(firstItem.getRight() + decorRight - scrollChild.getRight() + scrollChild.getLeft()) - (firstItem.getWidth() + decorRight) * (firstPosition - 1);
                }
            }
        } else if (scrollChild instanceof HorizontalScrollView) {
            HorizontalScrollView hsv = (HorizontalScrollView) scrollChild;
            return hsv.getWidth() - hsv.getChildAt(0).getRight();
        }

        return 0;
    }

    /**
     * First attached child's width times the item count, capped at the screen width; 0 unless the
     * child is a RecyclerView with an item decoration. Example: 10 items of 150 px give 1500,
     * capped at 1080 on a 1080 px screen.
     */
    private int getFlingDistanceXMax() {
        int maxDistance = 0;
        if (scrollChild instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollChild;
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (recyclerView.getItemDecorationCount() > 0 && llm != null) {
                View child = recyclerView.getChildAt(0);
                if (child != null) {
                    maxDistance = child.getWidth() * llm.getItemCount();
                }
            }
        }

        return Math.min(maxDistance, screenWidth);
    }

    /**
     * Vertical counterpart using height, capped at the content height; getChildCount guards an
     * empty list.
     */
    private int getFlingDistanceYMax() {
        int maxDistance = 0;
        if (scrollChild instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollChild;
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (recyclerView.getItemDecorationCount() > 0 && llm != null && recyclerView.getChildCount() > 0) {
                View child = recyclerView.getChildAt(0);
                if (child != null) {
                    maxDistance = child.getHeight() * llm.getItemCount();
                }
            }
        }

        return Math.min(maxDistance, screenHeight);
    }

    /**
     * Position 0 must be the first visible (or the adapter empty), and the first attached child
     * must not start above the list; with no children the top counts as 0.
     */
    private boolean isAtTop() {
        if (horizontal) return false;
        if (scrollChild instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) scrollChild;
            LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
            if (llm != null) {
                return (llm.findFirstVisibleItemPosition() == 0 || llm.getItemCount() == 0) && (rv.getChildCount() > 0 ? rv.getChildAt(0).getTop() : 0) >= 0;
            }

        } else if (scrollChild instanceof ScrollView) {
            ScrollView sv = (ScrollView) scrollChild;
            return sv.getScrollY() == 0;
        }

        return false;
    }

    /**
     * In LTR the last adapter item must be visible, and its right edge plus the first decoration's
     * right offset must fit inside the child's width; RTL applies the same test to item 0.
     * Example: width 1080, right 1070, offset 10 fits.
     */
    private boolean isAtRight() {
        if (!horizontal) return false;
        if (scrollChild instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) scrollChild;
            LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
            if (llm != null) {
                if (!AndroidUtils.isRtlLayout()) {
                    int last = llm.findLastVisibleItemPosition();
                    if (last != llm.getItemCount() - 1) {
                        return false;
                    }

                    View lastItem = llm.findViewByPosition(last);
                    if (lastItem != null) {
                        int decorRight = 0;
                        if (rv.getItemDecorationCount() > 0) {
                            Rect rect = new Rect();
                            rv.getItemDecorationAt(0).getItemOffsets(rect, lastItem, rv, new RecyclerView.State());
                            decorRight = rect.right;
                        }
                        return lastItem.getRight() <= scrollChild.getRight() - scrollChild.getLeft() - decorRight;
                    }
                } else {
                    int first = llm.findFirstVisibleItemPosition();
                    if (first != 0) {
                        return false;
                    }

                    View firstItem = llm.findViewByPosition(first);
                    if (firstItem != null) {
                        int decorRight = 0;
                        if (rv.getItemDecorationCount() > 0) {
                            Rect rect = new Rect();
                            rv.getItemDecorationAt(0).getItemOffsets(rect, firstItem, rv, new RecyclerView.State());
                            decorRight = rect.right;
                        }
                        return firstItem.getRight() <= scrollChild.getRight() - scrollChild.getLeft() - decorRight;
                    }
                }
            }
        } else if (scrollChild instanceof HorizontalScrollView) {
            HorizontalScrollView hsv = (HorizontalScrollView) scrollChild;
            // For a HorizontalScrollView this compares the scrolled view's right end with the inner child's right.
            return hsv.getScrollX() + hsv.getWidth() >= hsv.getChildAt(0).getRight();
        }

        return false;
    }

    /**
     * Mirror of isAtRight on the left edge. An empty adapter in LTR asks for the view at -1, finds
     * none and falls through to false.
     */
    private boolean isAtLeft() {
        if (!horizontal) return false;
        if (scrollChild instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) scrollChild;
            LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
            if (llm != null) {
                if (!AndroidUtils.isRtlLayout()) {
                    int first = llm.findFirstVisibleItemPosition();
                    if (first == 0 || llm.getItemCount() == 0) {
                        View firstItem = llm.findViewByPosition(first);
                        if (firstItem != null) {
                            int decorLeft = 0;
                            if (rv.getItemDecorationCount() > 0) {
                                Rect rect = new Rect();
                                rv.getItemDecorationAt(0).getItemOffsets(rect, firstItem, rv, new RecyclerView.State());
                                decorLeft = rect.left;
                            }
                            return firstItem.getLeft() >= decorLeft;
                        }
                    }
                } else {
                    int last = llm.findLastVisibleItemPosition();
                    if (last !=  llm.getItemCount() - 1) {
                        return false;
                    }
                    View firstItem = llm.findViewByPosition(last);
                    if (firstItem != null) {
                        int decorLeft = 0;
                        if (rv.getItemDecorationCount() > 0) {
                            Rect rect = new Rect();
                            rv.getItemDecorationAt(0).getItemOffsets(rect, firstItem, rv, new RecyclerView.State());
                            decorLeft = rect.left;
                        }
                        return firstItem.getLeft() >= decorLeft;
                    }
                }
            }
        } else if (scrollChild instanceof HorizontalScrollView) {
            HorizontalScrollView hsv = (HorizontalScrollView) scrollChild;
            return hsv.getScrollX() == 0;
        }
        return false;
    }

    /**
     * The view index is last minus first visible, clamped to the attached count. For an empty list
     * both positions are -1, the index clamps to -1, getChildAt returns null and the result is
     * false.
     */
    private boolean isAtBottom() {
        if (horizontal) return false;
        if (scrollChild instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) scrollChild;
            LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
            if (llm != null) {
                int childCount = llm.getItemCount();
                int index = childCount - 1;
                int last = llm.findLastVisibleItemPosition();
                if (last >= index) {
                    View lastItem = rv.getChildAt(Math.min(last - llm.findFirstVisibleItemPosition(), rv.getChildCount() - 1));
                    if (lastItem != null) {
                        return lastItem.getBottom() <= rv.getBottom() - rv.getTop();
                    }
                }
            }
        } else if (scrollChild instanceof ScrollView) {
            ScrollView sv = (ScrollView) scrollChild;
            return sv.getScrollY() + sv.getHeight() >= sv.getChildAt(0).getBottom();
        }
        return false;
    }

    /**
     * Rewrites the caller's event to CANCEL before dispatching it to the children; both callers
     * return right after instead of reusing it.
     */
    private void cancelChildTouch(MotionEvent ev) {
        ev.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(ev);
    }

    /**
     * Touches on or beyond the child's rest edges along the scroll axis are swallowed; past the
     * DOWN, children get a CANCEL instead. Any active over-scroll snaps back first.
     */
    private boolean isOutsideBounds(MotionEvent ev) {
        if (horizontal) {
            float eventX = ev.getX();
            if (eventX >= originalBounds.right || eventX <= originalBounds.left) {
                if (overScrolled) {
                    resetPosition();
                }

                return true;
            }
        } else {
            float eventY = ev.getY();
            if (eventY >= originalBounds.bottom || eventY <= originalBounds.top) {
                if (overScrolled) {
                    resetPosition();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Only the axis component moves. Duration reduces to |offset| * 8 / screen size * 200 ms: an
     * offset of 135 on a 1080 px screen gives 200 ms.
     */
    private void animateFling(double dx, double dy) {
        final int fDx = (int) (horizontal ? dx : 0);
        final int fDy = (int) (horizontal ? 0 : dy);

        maxFlingX = getFlingDistanceXMax();
        maxFlingY = getFlingDistanceYMax();

        float duration;
        if (horizontal) {
            duration = Math.abs(fDx * 8 * 1f / maxFlingX * (maxFlingX * 1f / screenWidth));
        } else {
            duration = Math.abs(fDy * 8 * 1f / maxFlingY * (maxFlingY * 1f / screenHeight));
        }

        // TranslateAnimation only shifts the drawing; the end callback below makes the offset real
        // before springing back.
        translateAnimation = new TranslateAnimation(0, fDx, 0, fDy);
        translateAnimation.setDuration((int) (duration * 400 * 0.5f));
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        scrollChild.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Layout moves first because resetPosition derives its starting offset from the
                // child's current left or top.
                scrollChild.layout(originalBounds.left + fDx,
                        originalBounds.top + fDy,
                        originalBounds.right + fDx,
                        originalBounds.bottom + fDy);
                overScrolled = true;
                resetPosition();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (!isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }

        // A DOWN outside still returns true, so this layout keeps the gesture while the children
        // never see it.
        if (isOutsideBounds(ev)) {
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                cancelChildTouch(ev);
            }
            return true;
        }

        // cancel() on a started, unfinished animation fires its end callback, which snaps the
        // child back, so a touch interrupts a fling overshoot.
        if (translateAnimation != null) {
            translateAnimation.cancel();
        }

        // Fed before the switch so a fling is detected, and its runnable posted, before the UP
        // handling resets the child.
        gestureDetector.onTouchEvent(ev);

        // getAction keeps pointer index bits, which DOWN, MOVE and UP never carry; pointer-down,
        // pointer-up and CANCEL take the default path straight to the children.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN re-anchors, then runs the move logic with zero deltas, which cannot
                // over-scroll, so it always reaches the children with consumeTouch set.
                downX = ev.getX();
                downY = ev.getY();
                // fall through
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (ev.getX() - downX);
                int deltaY = (int) (ev.getY() - downY);

                // Names follow the content: dragging left needs the right end reached, and so on;
                // the helpers already return false off-axis.
                boolean canOverScrollLeft = deltaX < 0 && isAtRight();
                boolean canOverScrollRight = deltaX > 0 && isAtLeft();
                boolean canOverScrollTop = deltaY > 0 && isAtTop();
                boolean canOverScrollBottom = deltaY < 0 && isAtBottom();

                if (horizontal && (canOverScrollLeft || canOverScrollRight) || (!horizontal
                        && (canOverScrollTop || canOverScrollBottom))) {
                    cancelChildTouch(ev);
                    // Rubber-band damping; the compound assignment truncates back to int, so a 100
                    // px drag moves 35 px and -7 px moves -2.
                    deltaX *= 0.35f;
                    deltaY *= 0.35f;

                    if (horizontal) {
                        scrollChild.layout(originalBounds.left + deltaX,
                                originalBounds.top,
                                originalBounds.right + deltaX,
                                originalBounds.bottom);
                    } else {
                        scrollChild.layout(originalBounds.left,
                                originalBounds.top + deltaY,
                                originalBounds.right,
                                originalBounds.bottom + deltaY);
                    }

                    if (scrollListener != null) {
                        scrollListener.onOverScroll();
                    }

                    overScrolled = true;
                    // Children already got CANCEL, so later events in this gesture skip them until
                    // a move stops over-scrolling.
                    consumeTouch = false;
                    return true;
                } else {
                    // Not at an edge, or moving inward: re-anchor so a later over-scroll starts
                    // from here, and let the children have the event.
                    downY = ev.getY();
                    downX = ev.getX();
                    overScrolled = false;
                    consumeTouch = true;
                }
                break;
            // UP only goes on to the reset below; after an over-scroll the children do not receive
            // it.
            case MotionEvent.ACTION_UP:
                break;
            default:
                return super.dispatchTouchEvent(ev);
        }

        // Only UP can arrive here with overScrolled still true, since the other paths clear it.
        if (overScrolled) {
            resetPosition();
        }

        // With consumeTouch false the event is swallowed and true returned without dispatching.
        return !consumeTouch || super.dispatchTouchEvent(ev);
    }

    /**
     * Holds one listener; a new one replaces the old, and null stops notifications.
     */
    public void setScrollListener(ScrollListener l) {
        scrollListener = l;
    }

}
