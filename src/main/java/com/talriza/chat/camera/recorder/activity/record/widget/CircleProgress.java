/*
 * Rounded-rectangle overlay that shows progress by uncovering a pie wedge. onSizeChanged derives
 * the centre, a radius reaching the corners, the start point on the circle and the rounded clip
 * outline. onDraw then fills the rectangle with everything inside the swept wedge cut away. The
 * wedge starts at startAngle and sweeps clockwise 3.6 degrees per progress unit, so 0 leaves the
 * whole overlay and 100 sweeps a full turn. setProgress stores the value and invalidates to
 * trigger that redraw.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.talriza.chat.R;

public class CircleProgress extends View {
    /**
     * Degrees in half a turn; angles are turned into radians as Math.PI * angle / PI_RADIUS.
     */
    public static final int PI_RADIUS = 180;
    private Path arcPath = new Path();
    private Path clipPath = new Path();

    private Paint paint = new Paint();

    // 圆半径
    private float radius;

    // 开始角度(右方向开始为0度，顺时针方向)
    private int startAngle;
    private int progress;
    private int cornerRadius;
    // 填充颜色
    private int fillColor;

    private int viewWidth;
    private int viewHeight;

    private PointF edgePoint, center;
    private RectF progressRect, arcRect;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * This constructor skips initAttributes, so start angle, progress and corner radius stay 0 and
     * the paint keeps its default colour.
     */
    public CircleProgress(Context context) {
        super(context);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * init attr from xml
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PhotoCircleProgress);
        // Attributes are read by index. The defaults are progress 0, corner radius 0, a start
        // angle of 360 (the same direction as 0, pointing right) and a translucent grey with alpha
        // 90 of 255.
        progress = array.getInt(2, 0);
        cornerRadius = array.getDimensionPixelOffset(1, 0);
        startAngle = array.getInt(3, PI_RADIUS * 2);
        fillColor = array.getColor(0, Color.argb(90, 90, 90, 90));
        array.recycle();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
    }

    private Path buildArcPath(float currAngle) {
        // Reuses one Path: the triangle centre, start point, current point plus the arc from
        // startAngle to currAngle outline the wedge. For example, startAngle 270 and progress 25
        // give currAngle 360, a quarter wedge from straight up to the right.
        arcPath.reset();
        arcPath.moveTo(center.x, center.y);
        arcPath.lineTo(edgePoint.x, edgePoint.y);
        arcPath.lineTo((float) (center.x + radius * Math.cos(Math.PI * currAngle / PI_RADIUS)),
                (float) (center.y + radius * Math.sin(Math.PI * currAngle / PI_RADIUS)));
        arcPath.close();
        arcPath.addArc(arcRect, startAngle, currAngle - startAngle);
        return arcPath;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        float halfHorizontal = (viewWidth - getPaddingStart() - getPaddingEnd()) / 2.0f;
        float halfVertical = (viewHeight - getPaddingTop() - getPaddingBottom()) / 2.0f;
        // Half the diagonal of the padded area, so the circle passes through its corners and the
        // wedge can cover the whole rectangle; a 200 by 100 area gives a radius of about 111.8.
        radius = (float)Math.sqrt(halfHorizontal * halfHorizontal + halfVertical * halfVertical);
        center = new PointF(halfHorizontal + getPaddingStart(), halfVertical + getPaddingTop());
        edgePoint = new PointF((float) (center.x + radius * Math.cos(Math.PI * startAngle / PI_RADIUS)),
                (float) (center.y + radius * Math.sin(Math.PI * startAngle / PI_RADIUS)));
        progressRect = new RectF(getPaddingStart(), getPaddingTop(),
                viewWidth - getPaddingEnd(), viewHeight - getPaddingBottom());
        arcRect = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        clipPath.reset();
        clipPath.addRoundRect(progressRect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Clip to the rounded rectangle first, then subtract the wedge, so the fill lands only on
        // the part not yet swept.
        canvas.clipPath(clipPath);
        canvas.clipPath(buildArcPath(startAngle + 360 * progress / 100f), Region.Op.DIFFERENCE);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        canvas.restore();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
