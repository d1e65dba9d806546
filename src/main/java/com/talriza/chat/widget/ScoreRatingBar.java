/*
 * A five-star rating row that follows the finger. Touching or dragging over a star selects it and
 * every star before it, and touching past the start of the row clears the rating. Star size,
 * spacing and both drawables come from XML attributes; with the single-argument constructor they
 * stay 0. The view consumes every touch itself, and getCurrentIndex returns the number of selected
 * stars, from 0 to 5.
 */
package com.talriza.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talriza.chat.R;
import com.talriza.chat.ui.customview.MyImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.AndroidUtils;

public class ScoreRatingBar extends LinearLayout {

    private List<ImageView> stars;

    private int selectedRes;
    private int unselectedRes;
    private int itemSize;
    private int itemMargin;

    private int rating;
    /**
     * Read once at construction from the app-wide layout direction, not from this view.
     */
    private boolean rtl;

    public ScoreRatingBar(Context context) {
        super(context);
        initViews();
    }

    public ScoreRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray attributesArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ScoreRatingBar);
            itemSize = (int) attributesArray.getDimension(3, 0);
            itemMargin = (int) attributesArray.getDimension(0, 0);
            unselectedRes = attributesArray.getResourceId(1, 0);
            selectedRes = attributesArray.getResourceId(2, 0);
            attributesArray.recycle();
        }
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        rtl = AndroidUtils.isRtlLayout();
        stars = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ImageView star = new MyImageView(getContext());

            star.setImageResource(unselectedRes);
            LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
            // Margins go only between stars, so the row begins flush with its start edge.
            if (i != 0)
                layoutParams.setMarginStart(itemMargin);
            star.setLayoutParams(layoutParams);

            addView(star);
            stars.add(star);
        }
        setupTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {

        // Consuming every event keeps the whole gesture here, so the rating keeps updating while
        // dragging.
        setOnTouchListener((View v, MotionEvent event) -> {
            onStarTouch(v, event);
            return true;
        });
    }

    private boolean onStarTouch(View v, MotionEvent event) {

        // Only a star whose horizontal span contains x selects; the clearing check is repeated for
        // each miss with the same result. A touch in a gap changes nothing: with 40 px stars and
        // 10 px margins left to right, x 120 gives rating 3 while x 45 leaves it unchanged.
        for (ImageView star : stars) {
            if (rtl) {
                if (event.getX() >= star.getX() && event.getX() <= star.getX() + star.getWidth()) {
                    updateStars(stars.indexOf(star));
                } else {
                    // In right-to-left rows the first star is at the right end, so only touches
                    // beyond the right edge clear the rating.
                    if (event.getX() > getWidth()) {
                        updateStars(-1);
                    }
                }
            } else {
                if (event.getX() >= star.getX() && event.getX() <= star.getX() + star.getWidth()) {
                    updateStars(stars.indexOf(star));
                } else {
                    if (event.getX() < stars.get(0).getX()) {
                        updateStars(-1);
                    }
                }
            }

        }
        return true;
    }

    private void updateStars(int index) {

        // An index of -1 yields 0 and unselects every star.
        rating = index + 1;
        for (int i = 0; i < stars.size(); i++) {

            if (i <= index) {
                stars.get(i).setImageResource(selectedRes);
            } else {
                stars.get(i).setImageResource(unselectedRes);
            }
        }

    }

    public int getCurrentIndex() {
        return rating;
    }
}
