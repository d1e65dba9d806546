/*
 * Draws a rounded bubble with a triangular arrow on one side behind a single inflated text child.
 * The constructor reads the styled attributes and widens the padding on the arrow side, so the
 * child stays inside the body and off the arrow. It then inflates the child layout and sets its
 * text. On each draw, dispatchDraw builds one closed path for the body plus the arrow. It fills
 * that path with a gradient or a solid color, optionally strokes it, adds a blurred shadow, and
 * then lets the children draw on top. START and END become the right or left side through
 * AndroidUtils.isRtlLayout(), both at construction and at draw time.
 */
package com.talriza.chat.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.talriza.chat.R.styleable;
import com.talriza.chat.net.R;

import app.util2.AndroidUtils;

public class ArrowRectangleView extends FrameLayout {
    public static final int ID_NULL = 0;

    /**
     * Arrow sides, read as ints from arr_arrowDirection. START and END are logical sides that map
     * to right or left by layout direction.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int START = 2;
    public static final int END = 3;

    /**
     * FORWARD measures arrowOffset from the left or top of the body. BACKWARD mirrors it so it is
     * measured from the right or bottom.
     */
    public static final int OFFSET_FORWARD = 0;
    public static final int OFFSET_BACKWARD = 1;

    private TextView textView;

    /**
     * Default sizes are raw pixels. Dimension attributes replace them with values already
     * converted to pixels.
     */
    private int arrowWidth = 6;
    private int arrowHeight = 6;
    private int cornerRadius = 5;
    /**
     * Distance from the body's left edge (top edge for side arrows) to the arrow base. When
     * autoCenter is true, dispatchDraw overwrites it on every draw.
     */
    private int arrowOffset = 0;
    private int shadowColor = Color.BLACK;
    /**
     * Blur radius of the shadow. dispatchDraw also subtracts it from the drawable width and
     * height.
     */
    private int shadowRadius = 0;
    private int strokeWidth = 0;
    private int strokeColor = Color.BLACK;
    private boolean autoCenter = true;
    /**
     * Used only when useGradient is false. Any arr_solidColor attribute turns the gradient off.
     */
    private int solidColor;
    private boolean useGradient = true;

    /**
     * A value of 0 means unset. dispatchDraw fills these in lazily from the color resources.
     */
    private int gradientStartColor;
    private int gradientEndColor;

    private int arrowDirection = BOTTOM;
    private int offsetDirection = OFFSET_FORWARD;


    /**
     * A non-zero resource id takes precedence over literal arr_text content.
     */
    private int textResId=0;

    public ArrowRectangleView(Context context) {
        this(context, null);
    }

    public ArrowRectangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ArrowRectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The defStyle attribute lets a theme supply defaults. Attributes absent from both the XML
        // and the style never show up in the loop below.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, styleable.ArrowRectangleView, defStyle, 0);
        CharSequence text = "";
        // Iterates only over the indices actually present, so every unset attribute keeps its
        // field initializer.
        for (int i = 0; i < typedArray.getIndexCount(); ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case styleable.ArrowRectangleView_arr_arrowOffset:
                    arrowOffset = typedArray.getDimensionPixelSize(attr, arrowOffset);
                    break;
                case styleable.ArrowRectangleView_arr_arrowDirection:
                    arrowDirection = typedArray.getInt(attr, BOTTOM);
                    break;
                case styleable.ArrowRectangleView_arr_solidColor:
                    // Setting a solid color disables the gradient, whatever order the attributes
                    // appear in.
                    useGradient = false;
                    solidColor = typedArray.getColor(attr, 0xFF000000);
                    break;
                case styleable.ArrowRectangleView_arr_offsetDirection:
                    offsetDirection = typedArray.getInt(attr, OFFSET_FORWARD);
                    break;
                case styleable.ArrowRectangleView_arr_strokeColor:
                    strokeColor = typedArray.getColor(attr, strokeColor);
                    break;
                case styleable.ArrowRectangleView_arr_arrowHeight:
                    arrowHeight = typedArray.getDimensionPixelSize(attr, arrowHeight);
                    break;
                case styleable.ArrowRectangleView_arr_shadowColor:
                    shadowColor = typedArray.getColor(attr, shadowColor);
                    break;
                case styleable.ArrowRectangleView_arr_arrowWidth:
                    arrowWidth = typedArray.getDimensionPixelSize(attr, arrowWidth);
                    break;
                case styleable.ArrowRectangleView_arr_strokeWidth:
                    strokeWidth = typedArray.getDimensionPixelSize(attr, strokeWidth);
                    break;
                case styleable.ArrowRectangleView_arr_cornerRadius:
                    cornerRadius = typedArray.getDimensionPixelSize(attr, cornerRadius);
                    break;
                case styleable.ArrowRectangleView_arr_autoCenter:
                    autoCenter = typedArray.getBoolean(attr, true);
                    break;
                case styleable.ArrowRectangleView_arr_shadowRadius:
                    shadowRadius = typedArray.getDimensionPixelSize(attr, shadowRadius);
                    break;
                case styleable.ArrowRectangleView_arr_text:
                    // getResourceId gives 0 when arr_text is a literal string, so the literal is
                    // kept in text as a fallback.
                    textResId=typedArray.getResourceId(attr,0);
                    text=typedArray.getText(attr);
                    break;

                case styleable.ArrowRectangleView_arr_gradientStartColor:
                    gradientStartColor = typedArray.getColor(attr, getResources().getColor(R.color.tab_left_color));
                    break;
                case styleable.ArrowRectangleView_arr_gradientEndColor:
                    gradientEndColor = typedArray.getColor(attr, getResources().getColor(R.color.tab_right_color));
                    break;
            }
        }
        // Recycled right after reading. All values it produced are already copied into fields.
        typedArray.recycle();

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        // Extra padding reserves the arrow's strip. Example: a BOTTOM arrow with arrowHeight 6 and
        // bottom padding 10 gives 16, so the text sits above the arrow tip.
        if (arrowDirection == TOP) {
            top = getPaddingTop() + arrowHeight;
        } else if (arrowDirection == BOTTOM) {
            bottom = getPaddingBottom() + arrowHeight;
        } else if ((AndroidUtils.isRtlLayout() && arrowDirection == START) ||
                (!AndroidUtils.isRtlLayout() && arrowDirection == END)) {
            // RTL START and LTR END both put the arrow on the physical right. Every other case,
            // including unknown values, puts it on the left.
            right = getPaddingRight() + arrowWidth;
        } else {
            left = getPaddingLeft() + arrowWidth;
        }
        setPadding(left, top, right, bottom);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with this view as root adds the layout's views as children. The layout must
        // contain arrow_view_text for findViewById to succeed.
        mInflater.inflate(R.layout.ar_rectangle_backview, this);
        textView = findViewById(R.id.arrow_view_text);
        // The resource id wins. An empty literal leaves whatever text the inflated layout already
        // holds.
        if(textResId!=0){
            textView.setText(textResId);
        }else if(!TextUtils.isEmpty(text)){
            textView.setText(text);
        }
    }


    /**
     * Replaces the child's text with a string resource after construction.
     */
    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    /**
     * The bubble is painted here, before super.dispatchDraw, so the child views always appear
     * above it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The Xfermode below composes against the pixels of this hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (useGradient) {
            if (AndroidUtils.isRtlLayout()) {
                // A color of 0 counts as unset, so a fully transparent start or end is replaced
                // too. In RTL the defaults swap so the gradient runs from start to end. The values
                // are stored, so a later RTL change does not swap them back.
                if (gradientStartColor == 0) {
                    gradientStartColor = getResources().getColor(R.color.tab_right_color);
                }
                if (gradientEndColor == 0) {
                    gradientEndColor = getResources().getColor(R.color.tab_left_color);
                }
            } else {
                if (gradientStartColor == 0) {
                    gradientStartColor = getResources().getColor(R.color.tab_left_color);
                }
                if (gradientEndColor == 0) {
                    gradientEndColor = getResources().getColor(R.color.tab_right_color);
                }
            }
            // The gradient runs diagonally from the top-left to the bottom-right of the measured
            // size. CLAMP repeats the end colors past those points.
            paint.setShader(new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(),
                    gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(solidColor);
        }
        paint.setStyle(Paint.Style.FILL);
        // DST_OVER paints the fill beneath pixels already on the layer instead of over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));


        // Rounds every corner of the path, including the arrow tip and base. It is shared with the
        // stroke paint so the two outlines match.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(cornerRadius);
        paint.setPathEffect(cornerPathEffect);

        boolean needDrawStroke = strokeWidth > 0;

        boolean isRtl = AndroidUtils.isRtlLayout();


        Paint paintStroke = null;
        if (needDrawStroke) {
            paintStroke = new Paint();
            paintStroke.setAntiAlias(true);
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setStrokeWidth(strokeWidth);
            paintStroke.setColor(strokeColor);
            paintStroke.setPathEffect(cornerPathEffect);
        }

        // The shadow radius is taken off the right and bottom. Example: a 200x80 view with
        // shadowRadius 4 draws in 196x76.
        int width = getMeasuredWidth() - shadowRadius;
        int height = getMeasuredHeight() - shadowRadius;
        // Centering uses the reduced size. Example: width 196 and arrowWidth 6 give an offset of
        // 95. Math.max keeps the result at 0 on views narrower than the arrow.
        if (autoCenter) {
            if (arrowDirection == TOP || arrowDirection == BOTTOM) {
                arrowOffset = Math.max(0, (width - arrowWidth) / 2);
            } else {
                arrowOffset = Math.max(0, (height - arrowHeight) / 2);
            }
        }

        // The body rectangle shrinks on the arrow side. The arrow fills the strip between that
        // edge and the view edge at 0 or at the full width or height.
        int startX = 0;
        int startY = 0;
        int endX = width;
        int endY = height;

        if (arrowDirection == TOP) {
            startY = arrowHeight;
        } else if (arrowDirection == BOTTOM) {
            endY = height - arrowHeight;
        } else if ((isRtl && arrowDirection == START) ||
                (!isRtl && arrowDirection == END)) {
            endX = width - arrowWidth;
        } else {
            startX = arrowWidth;
        }

        Path path = new Path();

        // arrowOffsetRtl: arrow offset for RTL layout
        int arrowOffsetRtl = arrowOffset;
        // With a fixed offset in RTL, a top or bottom arrow is mirrored: endX 196, offset 20 and
        // arrowWidth 6 give 170. A centered offset is already symmetric, so it is left alone.
        if (isRtl && (arrowDirection == TOP || arrowDirection == BOTTOM)) {
            if (!autoCenter) {
                arrowOffsetRtl = endX - arrowOffsetRtl - arrowWidth;
            }
        }
        // This mirrors again, so in RTL with a fixed offset the two flips cancel. Side arrows are
        // mirrored against endY and arrowHeight.
        if (offsetDirection == OFFSET_BACKWARD) {
            // Example for a side arrow: endY 76, offset 10 and arrowHeight 6 give 60, measured up
            // from the bottom.
            if (arrowDirection == TOP || arrowDirection == BOTTOM) {
                arrowOffsetRtl = endX - arrowOffsetRtl - arrowWidth;
            } else {
                arrowOffsetRtl = endY - arrowOffsetRtl - arrowHeight;
            }
        }

        // The outline is traced clockwise from the body's top-left corner. The arrow is a detour
        // on whichever edge it belongs to.
        path.moveTo(startX, startY);
        if (arrowDirection == TOP) {
            path.lineTo(arrowOffsetRtl, startY);
            // The tip sits at y 0, halfway across a base that spans arrowWidth along the body's
            // top edge.
            path.lineTo(arrowOffsetRtl + (arrowWidth / 2f), 0);
            path.lineTo(arrowOffsetRtl + arrowWidth, startY);
            path.lineTo(endX, startY);

            path.lineTo(endX, endY);
            path.lineTo(startX, endY);
        } else if (arrowDirection == BOTTOM) {
            path.lineTo(endX, startY);
            path.lineTo(endX, endY);

            path.lineTo(arrowOffsetRtl + arrowWidth, endY);
            // The tip lands at endY + arrowHeight, which equals the full drawable height.
            path.lineTo(arrowOffsetRtl + (arrowWidth / 2f), endY + arrowHeight);
            path.lineTo(arrowOffsetRtl, endY);

            path.lineTo(startX, endY);
        } else if ((isRtl && arrowDirection == START) ||
                (!isRtl && arrowDirection == END)) {
            path.lineTo(endX, startY);
            path.lineTo(endX, arrowOffsetRtl);
            // The tip reaches endX + arrowWidth, which equals the drawable width.
            path.lineTo(endX + arrowWidth, arrowOffsetRtl + (arrowHeight / 2f));
            path.lineTo(endX, arrowOffsetRtl + arrowHeight);
            path.lineTo(endX, endY);

            path.lineTo(startX, endY);
        } else {
            path.lineTo(endX, startY);
            path.lineTo(endX, endY);
            path.lineTo(startX, endY);

            // After the bottom edge, the path climbs the left edge and juts out to a tip at x 0.
            path.lineTo(startX, arrowOffsetRtl + arrowHeight);
            path.lineTo(0, arrowOffsetRtl + (arrowHeight / 2f));
            path.lineTo(startX, arrowOffsetRtl);
        }
        path.close();

        // The stroke is drawn after the fill, so it lies over the fill's edge.
        canvas.drawPath(path, paint);
        if (needDrawStroke) {
            canvas.drawPath(path, paintStroke);
        }

        if (shadowRadius > 0) {
            // OUTER blurs only outside the shape. The shader is cleared so shadowColor applies.
            // The paint still uses DST_OVER, so the shadow lands behind the fill.
            paint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER));
            paint.setShader(null);
            paint.setColor(shadowColor);
            // The shadow rectangle follows the body outline, leaving out the arrow side.
            RectF rectF = new RectF(startX + shadowRadius, startY + shadowRadius, endX, endY);
            // Corners use the same cornerRadius as the bubble.
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }
        // Children draw last, above the bubble, stroke and shadow.
        super.dispatchDraw(canvas);
    }


}
