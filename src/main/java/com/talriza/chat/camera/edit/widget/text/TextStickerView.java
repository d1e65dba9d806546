/*
 * A RelativeLayout that shows one text or animated sticker item on the editor canvas and lets the
 * user drag it, rotate or scale it with one finger on a corner handle, or pinch and twist it with
 * two fingers, while keeping a TextEditorBean in step. Touch input changes centerPoint, imageScale
 * and imageDegree. updateMatrix turns these into the rotated frame corners and imageMatrix, and
 * updateLayout moves and resizes the view around centerPoint. onDraw paints the overlay image,
 * frame, handles and text through TextLayoutHelper, redraws contentBitmap and writes the state
 * back to the bean through syncBean. Each gesture snapshots an undo bean when it starts and pushes
 * a StickerBeanAction when it ends if the scale, angle or center changed. contentBitmap is created
 * either in setupEditor, which initView posts, only for sticker beans, or through
 * setOriginalBitmap, and until it exists most drawing and touch handling returns early.
 */
package com.talriza.chat.camera.edit.widget.text;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.exoplayer2.util.Log;
import android.graphics.PointF;
import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.bean.TextEditorColorBean;
import com.talriza.chat.camera.edit.menu.TextEditorView;
import com.talriza.chat.camera.edit.widget.SorptionLayout;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;

import app.cache.ImageFileCache;
import app.text.history.EditAction;
import app.text.history.StickerBeanAction;
import app.view2.FontPresets;
import app.view2.TriangleGeometry;
import app.util2.AndroidUtils;
import edit.text.TextEditorFacade;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TextStickerView extends RelativeLayout {

    /**
     * Center of this view in the parent's coordinates. updateLayout places the view so its middle
     * sits here, and a drag moves it, clamped to the parent's width and height.
     */
    private PointF centerPoint = new PointF();
    /**
     * Accumulates without bound across gestures. updateMatrix snaps it when it lies within 2
     * degrees of a multiple of 90 and hands degree % 360 to the matrix.
     */
    private float imageDegree = DEFAULT_DEGREE;//旋转的角度
    /**
     * Multiplies the content bitmap's size. Every gesture path clamps it to MIN_SCALE..MAX_SCALE,
     * but the public setters store it unclamped.
     */
    private float imageScale = DEFAULT_SCALE;//缩放的比例
    /**
     * Built in updateMatrix in three steps: scale, then rotate about the scaled bitmap's center,
     * then translate by the bounding-box offset plus half the control size, so the drawn content
     * lines up with the four corner points.
     */
    private final Matrix imageMatrix = new Matrix();//缩放和旋转的矩阵数据
    /**
     * The four corners hold the frame in view-local coordinates after rotation and shifting.
     * computeCorners replaces all four objects on every updateMatrix.
     */
    private Point topLeftCorner = new Point();//左上的点
    private Point topRightCorner = new Point();//右上的点
    private Point bottomRightCorner = new Point();//右下的点
    private Point bottomLeftCorner = new Point();//左下的点
    /**
     * Refers to the same Point object as one of the corners, chosen through controlLocation, and
     * computeCorners reassigns it on every rebuild.
     */
    private Point controlPoint = new Point();//控制点的位置
    private Point deletePoint = new Point();//删除点的位置

    private final Path framePath = new Path();//绘制边框的路径
    private final Path backgroundPath = new Path();//绘制背景的路径
    private final Path dashPath = new Path();
    private final Path arrowPath = new Path();

    //缩放旋转的控制点
    private Drawable controlDrawable;

    private int controlWidth;//控制点的宽度
    private int controlHeight;//控制点的高度
    private int deleteHeight;//删除点的高度
    private int deleteWidth;//删除点的宽度

    //控件的内容图层
    private Bitmap overlayBitmap;
    private OnDeleteListener deleteListener;
    private OnClickListener viewClickListener;

    //触摸点的类型
    private int touchMode = STATUS_INIT;
    private int framePadding = DEFAULT_FRAME_PADDING;
    private int frameColor = DEFAULT_FRAME_COLOR;
    private int frameWidth = DEFAULT_FRAME_WIDTH;
    /**
     * Both are set to 12dp in initView and are only handed out through the getters.
     */
    protected int verticalPadding;
    protected int horizontalPadding;
    private Drawable deleteDrawable;
    private boolean editable = DEFAULT_EDITABLE;
    /**
     * Both points are stored in parent coordinates, as the event position plus
     * leftPadding/topPadding. They stay valid while the view moves under the finger. After each
     * move downPoint takes the value of movePoint, so each move applies only the step since the
     * previous one.
     */
    private final PointF downPoint = new PointF();
    private final PointF movePoint = new PointF();
    /**
     * Valid values are the four corner constants, and getCornerPoint maps any other value to the
     * top-left corner.
     */
    private int controlLocation = DEFAULT_CONTROL_LOCATION;//左上角为0  右上角为1  右下角为2  左下角为3
    private int deleteLocation = DEFAULT_DELETE_LOCATION;//左上角为0  右上角为1  右下角为2  左下角为3


    /**
     * Hold the view's last laid-out left and top edges in parent coordinates rather than padding.
     * updateLayout compares against them to skip a relayout when nothing moved.
     */
    private int topPadding;
    private int leftPadding;

    private Paint framePaint;
    private Paint backgroundPaint;
    private Paint dashPaint;

    //普通的文字画笔
    private Paint textPaint;
    private Paint strokePaint;

    /**
     * fillPaint fills the whole content bitmap behind the text, while backgroundPaint fills the
     * rotated frame path on the view's own canvas.
     */
    private Paint fillPaint;

    //画布上的文字画笔
    private Paint textOverlayPaint;
    private Paint strokeOverlayPaint;
    protected int touchRadius;
    protected int touchMinRadius;
    /**
     * Size of the axis-aligned bounding box around the rotated frame, worked out by
     * computeCorners. updateLayout adds the control size to get the view's size.
     */
    private int contentWidth;//内容宽度
    private int contentHeight;//内容高度
    private int parentWidth, parentHeight;//父容器的宽高
    /**
     * Shift that computeCorners applies so the bounding box of the rotated frame starts at the
     * origin before the half-handle margin is added.
     */
    private int offsetX;
    private int offsetY;
    private Paint clearPaint;
    /**
     * Created lazily by setupEditor or drawContent with the current text, paints and line spacing,
     * and updated through setText afterwards.
     */
    private TextLayoutHelper layoutHelper;


    private int textPadding = DEFAULT_TEXT_PADDING;//文字周围的padding
    private int textSize = DEFAULT_TEXT_SIZE;//文字的大小
    private int textColor = DEFAULT_TEXT_COLOR;//文字显示的颜色
    private int strokeColor = DEFAULT_TEXT_STROKE_COLOR;//文字的描边颜色
    private int strokeWidth = DEFAULT_TEXT_STROKE_WIDTH;//文字的描边粗细

    private int textSpaceHeight = DEFAULT_TEXT_SPACE_HEIGHT;
    private int fillColor = DEFAULT_FILL_COLOR;
    private String text = "";

    /**
     * A two-finger gesture's scale ratio and angle, measured from where it started. ACTION_MOVE
     * applies them only for drawing, and pointer-up or up folds them into imageScale/imageDegree.
     * A value of 1 or 0 means nothing is pending.
     */
    private float pendingScale = 1f;
    private float lastDegree;//上一次的角度
    private float pendingRotation;
    private float lastScale;//上一次的缩放比例

    /**
     * Snapshot of the center taken when the gesture starts, together with lastScale and
     * lastDegree. commitMove compares against it. It stays null until the first accepted
     * ACTION_DOWN.
     */
    private PointF lastCenter;
    /**
     * Set during rotate/zoom and two-finger moves, and cleared again by updateMatrix unless the
     * angle is within 2 degrees of a multiple of 90. While it is set, updateMatrix draws the
     * snapped angle without storing it, and onDraw draws the guides.
     */
    private boolean showGuideLines = false;//是否展示辅助线
    /**
     * Baseline distance and angle between the two fingers, recorded at ACTION_POINTER_DOWN and
     * read on every two-finger move.
     */
    private float startDistance;
    private float startAngle;
    /**
     * Clone of the bean taken before a change. pushUndoCommand uses it as the before-state of the
     * StickerBeanAction.
     */
    private TextEditorBean undoBean;
    /**
     * Whether the frame was already visible when a handle was pressed. It is read before
     * setEditable(true), so a delete handle pressed while hidden does nothing.
     */
    private boolean wasEditable = false;
    private TextEditorBean editorBean;
    /**
     * Record what this view last told a SorptionLayout parent, so that onDetachedFromWindow can
     * hide indicators it turned on.
     */
    private boolean xIndicatorShown = false, yIndicatorShown = false;
    /**
     * True while the center is held at the parent's middle on that axis, so the haptic pulse fires
     * only once, when the snap starts.
     */
    private boolean horizontalSnapped = false, verticalSnapped = false;
    /**
     * The gradient beans are kept so that updateShaders can rebuild gradients whose end points
     * depend on the current corners.
     */
    private TextEditorColorBean.DataBean textColorBean;
    private TextEditorColorBean.DataBean strokeColorBean;
    private TextEditorColorBean.DataBean fillColorBean;
    /**
     * Draws into contentBitmap. It is always created together with that bitmap in setupEditor or
     * setOriginalBitmap.
     */
    private Canvas canvas;
    private Bitmap contentBitmap;
    /**
     * Remembers whether the guides were drawn last frame, so the haptic pulse in drawGuides fires
     * only when they first appear.
     */
    private boolean guideDrawn = false;
    /**
     * Becomes true the first time updateMatrix runs with a content bitmap. Until then onDraw calls
     * updateMatrix itself.
     */
    private boolean layerReady = false;

    /**
     * 动态图相关代码
     */
    private String stickerPath;
    /**
     * Frame counter for the animated sticker. It only increases, and the handler takes it modulo
     * the file count. onDetachedFromWindow replaces it so the next attach starts again at frame 0.
     */
    private AtomicInteger loopIndex = new AtomicInteger(0);
    /**
     * Drives the animated-sticker loop on the UI thread. Each what==0 message shows the next
     * cached file and queues the next message 33 ms later, roughly 30 frames per second. An empty
     * or missing file list stops the loop.
     */
    private Handler frameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<String> fileList = ImageFileCache.getInstance().getFileList(stickerPath);
            if (fileList == null || fileList.size() == 0) {
                Log.d("TextStickerView", "keyList is null load sticker error");
                return;
            }
            if (msg.what == 0) {
                // With 3 files the counter values 0,1,2,3,4 give frames 0,1,2,0,1, so the
                // animation wraps around.
                int index = loopIndex.getAndIncrement() % fileList.size();
                Bitmap bitmap = ImageFileCache.getInstance().getBitmap(fileList.get(index));
                setImageBitmap(bitmap);
                // Any queued message is removed before the next one is sent, so a second
                // sendEmptyMessage cannot start a parallel chain that plays frames twice as fast.
                frameHandler.removeMessages(0);
                frameHandler.sendEmptyMessageDelayed(0, 33);
            }
        }
    };

    /**
     * Touch modes stored in touchMode. STATUS_SCALE marks a two-finger gesture.
     */
    public static final int STATUS_INIT = 0;// 初始化
    public static final int STATUS_DRAG = 1;// 拖动
    public static final int STATUS_ROTATE_ZOOM = 2;// 旋转或放大
    public static final int STATUS_DELETE = 3;// 删除
    public static final int STATUS_SCALE = 4;// 缩放的状态


    public static final int DEFAULT_FRAME_COLOR = Color.WHITE;// 辅助框默认颜色
    public static final int DEFAULT_FRAME_WIDTH = 3;// 辅助框默认宽度
    public static final int DEFAULT_FRAME_PADDING = 0;
    public static final int DEFAULT_CONTROL_LOCATION = TextStickerView.RIGHT_BOTTOM;
    public static final int DEFAULT_DELETE_LOCATION = TextStickerView.LEFT_TOP;

    /**
     * Bounds for imageScale on every gesture path. They are relative to the content bitmap's own
     * size.
     */
    public static final float MAX_SCALE = 2.0f;//文字的最大值
    public static final float MIN_SCALE = 0.3f;//文字的最小值
    public static final float DEFAULT_SCALE = 1.0f;
    public static final float DEFAULT_DEGREE = 0f;
    public static final boolean DEFAULT_EDITABLE = false;

    public static final int DEFAULT_TEXT_STROKE_WIDTH = 10;
    public static final int DEFAULT_TEXT_STROKE_COLOR = Color.TRANSPARENT;
    public static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    public static final int DEFAULT_FILL_COLOR = Color.TRANSPARENT;
    public static final int DEFAULT_TEXT_PADDING = 10;
    public static final int DEFAULT_TEXT_SPACE_HEIGHT = 0;

    /**
     * Corner indices accepted by getCornerPoint, controlLocation and deleteLocation.
     */
    public static final int RIGHT_BOTTOM = 2;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 3;
    public static final int LEFT_TOP = 0;

    //字体的默认值 和 最小的值
    public static final int TEXT_DEFAULT_SIZE = 30;
    public static final int TEXT_MIN_SIZE = 14;

    /**
     * Starting value of the textSize field in pixels, which initView replaces with the converted
     * TEXT_DEFAULT_SIZE.
     */
    public static final int DEFAULT_TEXT_SIZE = 100;

    /**
     * Sorts a list view of the varargs array in ascending order and returns the last element.
     * computeCorners uses it for the bounding box. It needs at least one value.
     */
    public int getMaxValue(Integer... numbers) {
        List<Integer> list = Arrays.asList(numbers);
        Collections.sort(list);
        return list.get(list.size() - 1);
    }

    /**
     * Same sort as getMaxValue, but returns the first element, which is the smallest.
     */
    public int getMinValue(Integer... numbers) {
        List<Integer> list = Arrays.asList(numbers);
        Collections.sort(list);
        return list.get(0);
    }

    /**
     * 计算两个手指间的距离
     */
    private float pointerDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 创建一个Shader
     */
    private LinearGradient createTextGradient(TextEditorColorBean.DataBean dataBean) {
        if (contentBitmap == null)
            return null;
        int[] colors = new int[dataBean.getColorValueList().size()];
        for (int i = 0; i < dataBean.getColorValueList().size(); i++) {
            String color = dataBean.getColorValueList().get(i).getColorValue();
            colors[i] = parseColor(color);
        }
        return new LinearGradient(-contentBitmap.getWidth() * 1.0f / 2.0f, 0, contentBitmap.getWidth() * 1.0f / 2.0f, 0, colors, null, Shader.TileMode.REPEAT);
    }

    /**
     * editorBean is read without a null check here, so setTextEditorBean must run before the view
     * is attached. A sticker path starts loading the frames.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (editorBean.getStickerPath() != null) {
            loadSticker(editorBean.getStickerPath());
        }
    }

    /**
     * Turns off only the indicators this view switched on, resets the frame counter and drops
     * queued frame messages, so a detached view no longer updates its image.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (xIndicatorShown) {
            updateXIndicator(false);
        }
        if (yIndicatorShown) {
            updateYIndicator(false);
        }
        loopIndex = new AtomicInteger(0);
        frameHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 找到指定typeface需要使用的Index值
     */
    private int indexOfTypeface(Typeface typeface) {
        for (int i = 0; i < FontPresets.fonts.length; i++) {
            if (FontPresets.fonts[i] == typeface) {
                return i;
            }
        }
        return 0;
    }

    private void resetIndicators() {
        updateXIndicator(false);
        updateYIndicator(false);
    }

    /**
     * Every constructor ends in the three-argument one, which runs initView.
     */
    public TextStickerView(Context context) {
        this(context, null);
    }


    /**
     * 构造函数的初始化
     */
    public TextStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化控件的相关属性
     */
    private void initView() {
        setWillNotDraw(false);
        setClickable(true);
        textSize = dp2Px(TEXT_DEFAULT_SIZE);
        touchRadius = dp2Px(30);//默认的触摸区域
        touchMinRadius = dp2Px(TEXT_MIN_SIZE);
        // This is the base stroke width in pixels. setTextSize(float) scales it by the text size
        // relative to 100dp.
        strokeWidth = dp2Px(25);
        //边框画笔初始化
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(frameColor);
        framePaint.setStrokeWidth(frameWidth);
        framePaint.setStyle(Style.STROKE);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(fillColor);
        backgroundPaint.setStyle(Style.FILL);
        backgroundPaint.setDither(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Style.FILL);
        fillPaint.setDither(true);

        //辅助线画笔
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setColor(Color.BLUE);
        dashPaint.setStyle(Style.STROKE);
        dashPaint.setStrokeWidth(2);
        // The guides use a dash of 5 px on, then 5 px off.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        initTextPaints();
        initOverlayPaints();
        enableTextShadow();
        if (controlDrawable == null) {
            controlDrawable = ResourcesCompat.getDrawable(getResources(), 2131231225, null);
        }
        if (deleteDrawable == null) {
            deleteDrawable = ResourcesCompat.getDrawable(getResources(), 2131231211, null);
        }
        controlWidth = dp2Px(24);
        controlHeight = dp2Px(24);
        deleteHeight = dp2Px(24);
        deleteWidth = dp2Px(24);

        verticalPadding = dp2Px(12);
        horizontalPadding = dp2Px(12);
        bindClick();
        if (contentBitmap == null) {
            setEmptyBitmap();
        }
    }

    /**
     * Mirrors initTextPaints, but the overlay stroke uses round caps and does not set a join.
     */
    private void initOverlayPaints() {

        textOverlayPaint = new Paint();
        textOverlayPaint.setTextSize(textSize);
        textOverlayPaint.setAntiAlias(true);
        textOverlayPaint.setColor(textColor);
        textOverlayPaint.setDither(true);
        textOverlayPaint.setTextAlign(Align.CENTER);
        textOverlayPaint.setTypeface(FontPresets.fonts[0]);
        strokeOverlayPaint = new Paint();
        strokeOverlayPaint.setTextSize(textSize);
        strokeOverlayPaint.setAntiAlias(true);
        strokeOverlayPaint.setColor(strokeColor);
        strokeOverlayPaint.setStyle(Style.FILL_AND_STROKE);
        strokeOverlayPaint.setStrokeWidth(strokeWidth);
        strokeOverlayPaint.setDither(true);
        strokeOverlayPaint.setTextAlign(Align.CENTER);
        strokeOverlayPaint.setStrokeCap(Cap.ROUND);
        strokeOverlayPaint.setTypeface(FontPresets.fonts[0]);
    }

    /**
     * Runs on every layout, so editorBean must be set before the first layout pass.
     */
    private void updateOriginSize() {
        editorBean.setOriginWidth(getWidth());
        editorBean.setOriginHeight(getHeight());
    }

    /**
     * The stroke paint uses FILL_AND_STROKE with round joins, so each glyph is filled and
     * thickened by the stroke to form the outline behind the text.
     */
    private void initTextPaints() {

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setDither(true);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTypeface(FontPresets.fonts[0]);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setDither(true);
        strokePaint.setTextAlign(Align.CENTER);
        strokePaint.setStrokeCap(Cap.BUTT);
        strokePaint.setStrokeJoin(Join.ROUND);
        strokePaint.setTypeface(FontPresets.fonts[0]);
        setStrokeTextSize(textSize);

    }


    /**
     * 判断是否在触摸的框内
     */
    private boolean hitTestBox(MotionEvent event) {
        Point pa = new Point((int) event.getX(), (int) event.getY());
        boolean ret = false;
        if (topLeftCorner != null && bottomLeftCorner != null && topRightCorner != null && bottomRightCorner != null) {
            // 是否在左上、左下、右上组成的三角形内
            ret = TriangleGeometry.isPointInTriangle(pa, topLeftCorner, bottomLeftCorner, topRightCorner)
                    // 或者在左下、右下、右上组成的三角形内
                    || TriangleGeometry.isPointInTriangle(pa, bottomLeftCorner, bottomRightCorner, topRightCorner);
        }
        return ret;
    }

    /**
     * 触摸对应的类型
     */
    private int hitControlPoint(float x, float y) {
        PointF p = new PointF(x, y);
        PointF dp = new PointF(controlPoint);
        PointF delDp = new PointF(deletePoint);
        float dis = distance(p, dp);
        float delDis = distance(p, delDp);
        //判断为缩放旋转
        if (dis < Math.min(controlWidth / 2, controlHeight / 2) + 10) {
            return STATUS_ROTATE_ZOOM;
        }
        //判断为删除的点
        if (delDis < Math.min(controlWidth / 2, controlHeight / 2) + 10) {
            return STATUS_DELETE;
        }

        return STATUS_DRAG;
    }

    /**
     * 监听点击事件
     */
    private void onContentClick(View v) {
        if (viewClickListener != null) {
            if (!editorBean.isSticker()) {
                viewClickListener.onClick(this);
            }
        }
    }

    /**
     * 更新父容器宽高
     *
     * @param viewGroup 父容器
     */
    private void updateParentSize(ViewGroup viewGroup) {
        parentWidth = viewGroup.getWidth();
        parentHeight = viewGroup.getHeight();
    }

    /**
     * Reuses an existing layout helper and only swaps its text. Sticker beans get a fresh 180dp
     * square content bitmap and canvas. Text items depend on setOriginalBitmap for theirs, so for
     * them updateMatrix and the loaders return early until it arrives.
     */
    private void setupEditor() {
        if (layoutHelper == null) {
            layoutHelper = new TextLayoutHelper(text, textPaint, strokePaint, textSpaceHeight, this);
        } else {
            layoutHelper.setText(text);
        }
        if (editorBean != null && editorBean.isSticker()) {
            int size = dp2Px(180);
            contentBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(contentBitmap);
        }
        updateMatrix();
        if (editorBean != null)
            loadEditorBean();
    }

    /**
     * 设置一个Color
     */
    private void applyColor(TextEditorColorBean.DataBean textColorBean, Paint paint, boolean overlay) {
        List<TextEditorColorBean.ColorValueListBean> list = textColorBean.getColorValueList();
        if (list.size() == 0)
            return;
        paint.setColor(parseColor(list.get(0).getColorValue()));
        if (list.size() == 1) {
            paint.setShader(null);
        } else {
            //文字相关的画笔
            if (paint == textPaint || paint == strokePaint
                    || paint == textOverlayPaint || paint == strokeOverlayPaint) {
                paint.setShader(createTextGradient(textColorBean));
            } else {
                paint.setShader(createOverlayGradient(textColorBean, overlay));
            }
        }
    }

    /**
     * 应用颜色数据
     */
    private void applyTextColors() {
        if (contentBitmap == null)
            return;
        if (editorBean.getTextColor() != null) {
            textColorBean = editorBean.getTextColor();
            applyColor(editorBean.getTextColor(), textPaint, false);
            applyColor(editorBean.getTextColor(), textOverlayPaint, true);
        }

        if (editorBean.getTextStrokeColor() != null) {
            strokeColorBean = editorBean.getTextStrokeColor();
            applyColor(editorBean.getTextStrokeColor(), strokePaint, false);
            applyColor(editorBean.getTextStrokeColor(), strokeOverlayPaint, true);
        }
        if (editorBean.getTextBackgroundColor() != null) {
            fillColorBean = editorBean.getTextBackgroundColor();
            applyColor(editorBean.getTextBackgroundColor(), backgroundPaint, false);
            applyColor(editorBean.getTextBackgroundColor(), fillPaint, true);
        }
    }


    /**
     * 加载画笔相关的设置
     */
    private void applyBeanColors(TextEditorBean editorBean) {
        if (contentBitmap == null)
            return;
        if (editorBean.getTextColor() != null) {
            textColorBean = editorBean.getTextColor();
            applyColor(editorBean.getTextColor(), textPaint, false);
            applyColor(editorBean.getTextColor(), textOverlayPaint, true);
        } else {
            setTextColor(Color.WHITE, false);
        }

        if (editorBean.getTextStrokeColor() != null) {
            strokeColorBean = editorBean.getTextStrokeColor();
            applyColor(editorBean.getTextStrokeColor(), strokePaint, false);
            applyColor(editorBean.getTextStrokeColor(), strokeOverlayPaint, true);
        } else {
            setTextStrokeColor(Color.TRANSPARENT, false);
        }
        if (editorBean.getTextBackgroundColor() != null) {
            fillColorBean = editorBean.getTextBackgroundColor();
            applyColor(editorBean.getTextBackgroundColor(), backgroundPaint, false);
            applyColor(editorBean.getTextBackgroundColor(), fillPaint, true);
        } else {
            setFillColor(Color.TRANSPARENT, false);
        }
    }

    /**
     * 解析颜色为int值
     */
    private int parseColor(String color) {
        int colors = Color.WHITE;
        try {
            colors = Color.parseColor("#" + color);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return colors;
    }

    /**
     * Same as parseColor, but falls back to the caller's colour. The string setters pass
     * TRANSPARENT.
     */
    private int parseColor(String color, int defaultColor) {
        int colors = defaultColor;
        try {
            colors = Color.parseColor("#" + color);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return colors;
    }

    /**
     * Runs after every geometry change, because createOverlayGradient reads the current corners.
     * backgroundPaint gets the non-overlay gradient along the top edge, so its colours turn with
     * the frame.
     */
    private void updateShaders() {
        if (strokeColorBean != null) {
            applyColor(strokeColorBean, strokePaint, true);
        }
        if (textColorBean != null) {
            applyColor(textColorBean, textPaint, true);
        }
        if (fillColorBean != null) {
            applyColor(fillColorBean, backgroundPaint, false);
        }
    }

    /**
     * Writes scale, angle, center and the parent-relative sizes into the bean. Nothing happens
     * while no bean is set.
     */
    private void syncBean() {
        if (editorBean != null) {
            editorBean.setScale(imageScale);
            editorBean.setDegree(imageDegree);
            editorBean.setCenterPoint(centerPoint);
            editorBean.setScaleX(getPercentScaleX());
            editorBean.setScaleY(getPercentScaleY());
        }
    }

    /**
     * Acts only when the parent is a SorptionLayout. With any other parent the flag keeps its old
     * value.
     */
    private void updateXIndicator(boolean canShow) {
        if (getParent() != null && getParent() instanceof SorptionLayout) {
            xIndicatorShown = canShow;
            ((SorptionLayout) getParent()).setXIndicatorCanShow(canShow);
        }
    }

    private void updateYIndicator(boolean canShow) {
        if (getParent() != null && getParent() instanceof SorptionLayout) {
            yIndicatorShown = canShow;
            ((SorptionLayout) getParent()).setYIndicatorCanShow(canShow);
        }
    }

    /**
     * Scales the whole view 1.0 to 1.1 and back to 1.0 over 300 ms with deceleration. A sticker
     * uses it when it becomes visible after loading.
     */
    private void playScaleAnimation() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(TextStickerView.this, scaleX, scaleY);
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * 更新缩放和旋转的Matrix
     */
    private void updateMatrix() {
        if (contentBitmap == null) {
            return;
        }
        layerReady = true;
        // 得到构建辅助框的四个角点
        int bitmapWidth = (int) (contentBitmap.getWidth() * imageScale);
        int bitmapHeight = (int) (contentBitmap.getHeight() * imageScale);
        //角度接近90的整数倍时吸附到该角度
        float absDegree = Math.abs(imageDegree % 90);
        float degree = imageDegree;
        if (absDegree < 2) {
            degree = Math.round(imageDegree) / 90 * 90;
        } else if (Math.abs(imageDegree % 90 - 90) < 2) {
            degree = Math.round(imageDegree + 3) / 90 * 90;
        } else {
            showGuideLines = false;
        }
        // While a rotation shows its guide lines the snapped angle is only drawn, so the gesture's
        // own angle keeps adding up and can leave it; otherwise the snapped angle is kept.
        if (!showGuideLines) {
            imageDegree = degree;
        }
        //计算出旋转之后的极坐标
        computeCorners(-framePadding, -framePadding, bitmapWidth + framePadding, bitmapHeight + framePadding, degree);
        imageMatrix.setScale(imageScale, imageScale);
        imageMatrix.postRotate(degree % 360, bitmapWidth / 2f, bitmapHeight / 2f);
        //重新平移回去
        imageMatrix.postTranslate(offsetX + controlWidth / 2f, offsetY + controlHeight / 2f);
        syncBean();
        updateShaders();
        invalidate();
    }


    /**
     * Converts the stored fractional center back to pixels, for example (0.5, 0.25) in a 1080x1920
     * parent gives (540, 480). Without a bean or a stored fraction, centerPoint is left unchanged.
     */
    private void updateCenterPoint(float width, float height) {
        if (editorBean == null || editorBean.getPercentCenterPoint() == null) {
            return;
        }
        PointF pointF = editorBean.getPercentCenterPoint();
        centerPoint.x = width * pointF.x;
        centerPoint.y = height * pointF.y;
    }

    /**
     * 获取对应位置的点
     */
    private Point getCornerPoint(int location) {
        switch (location) {
            case RIGHT_TOP:
                return this.topRightCorner;
            case RIGHT_BOTTOM:
                return this.bottomRightCorner;
            case LEFT_BOTTOM:
                return this.bottomLeftCorner;
            case LEFT_TOP:
            default:
                return this.topLeftCorner;
        }
    }


    /**
     * 获取文字的数据结构
     */
    private TextEditorBean getBean() {
        syncBean();
        return (TextEditorBean) this.editorBean.clone();
    }


    //获取中心点的百分比
    private PointF getPercentCenterPoint() {
        if (getParent() == null) {
            return new PointF(0.5f, 0.5f);
        }
        int parentW = ((View) getParent()).getWidth();
        int parentH = ((View) getParent()).getHeight();
        PointF p = new PointF();
        p.set(this.centerPoint.x / parentW, this.centerPoint.y / parentH);
        return p;
    }

    //获取横向缩放的百分比 实际宽度/父容器宽度   实际宽度 = 原始图片的宽度 * 缩放的比例
    private float getPercentScaleX() {
        if (getParent() != null && contentBitmap != null) {
            int parentW = ((View) getParent()).getWidth();
            return contentBitmap.getWidth() * 1.0f * imageScale / parentW;
        } else {
            return 0.1f;
        }
    }

    private float getPercentScaleY() {
        if (getParent() != null && contentBitmap != null) {
            int parentH = ((View) getParent()).getHeight();
            return contentBitmap.getHeight() * 1.0f * imageScale / parentH;
        } else {
            return 0.1f;
        }
    }

    /**
     * Works only when the context is EditorActivity. Anywhere else it returns null, and
     * pushUndoCommand records nothing.
     */
    private TextEditorView getTextEditorView() {
        if (getContext() instanceof EditorActivity) {
            return ((EditorActivity) getContext()).getPanelController().getEditorView();
        }
        return null;
    }

    /**
     * 加载动态图文件
     *
     * @param dir 动态图的存储地址
     */
    private void loadSticker(String dir) {
        stickerPath = dir;
        ImageFileCache.getInstance().loadDirectory(dir, new ImageFileCache.ListLoadCallback() {
            private void onLoaded() {
                if (getVisibility() == View.INVISIBLE) {
                    setVisibility(View.VISIBLE);
                    playScaleAnimation();
                    setEditable(true);
                }
                List<String> list = ImageFileCache.getInstance().getFileList(stickerPath);
                if (list == null || list.size() == 0) {
                    Log.d("TextStickerView", "keyList is null load sticker error");
                    return;
                }
                if (list.size() == 1) {
                    setImageBitmap(ImageFileCache.getInstance().getBitmap(list.get(0)));
                } else {
                    frameHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onSuccess() {
                post(() -> onLoaded());
            }

            @Override
            public void onFailure() {
                Log.d("TextStickerView", "load sticker error");
            }
        });
    }

    /**
     * Pushes undo only when scale, angle or center differ from the snapshot taken at the start of
     * the gesture. lastCenter must have been set by then.
     */
    private void commitMove() {
        if (lastScale != imageScale || lastDegree != imageDegree || !lastCenter.equals(centerPoint)) {
            pushUndoCommand();
        }
    }

    /**
     * Pairs the before-snapshot with a fresh after-snapshot and also hands the action the live
     * bean. Nothing is recorded outside EditorActivity.
     */
    private void pushUndoCommand() {
        TextEditorView editorView = getTextEditorView();
        if (editorView != null) {
            EditAction command = new StickerBeanAction(undoBean, getBean());
            command.setEditorBean(this.editorBean);
            editorView.addCommand(command);
        }
    }

    /**
     * Only one pair of paints casts the shadow: the stroke paints while a stroke colour bean is
     * set, and the text paints otherwise.
     */
    private void enableStrokeShadow() {
        setTextShadowLayer(false);
        setTextStrokeShadowLayer(true);
    }

    private void enableTextShadow() {
        setTextShadowLayer(true);
        setTextStrokeShadowLayer(false);
    }

    /**
     * Rescales the overlay to a square the size of the content bitmap's shorter side, so a 540x540
     * sticker bitmap turns any frame into 540x540 regardless of the frame's aspect ratio. Each new
     * frame goes through this.
     */
    private void scaleOverlay() {
        if (overlayBitmap != null && contentBitmap != null) {
            int size = Math.min(contentBitmap.getWidth(), contentBitmap.getHeight());
            overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, size, size, true);
            updateMatrix();
        }
    }

    //获得按中心点顺时针旋转angle度后点的映射点
    public static Point obtainRationPoint(Point p, Point originalP, float angle) {
        Point newP = new Point();
        //先平移坐标系
        Point vectorP = new Point();
        vectorP.x = originalP.x - p.x;
        vectorP.y = originalP.y - p.y;
        //计算投影坐标系的坐标
        Point mappingP = new Point();
        //计算半径
        double radius = Math.sqrt(vectorP.x * vectorP.x + vectorP.y * vectorP.y);
        //由于y轴反转,坐标系角度是逆时针方向
        double xoyangle = 0;
        //求旋转前与x轴的夹角
        if (vectorP.x == 0 && vectorP.y == 0) {
            //若为原点
            return p;
        } else if (vectorP.x >= 0 && vectorP.y >= 0) {
            //第一象限
            xoyangle = Math.asin(vectorP.y / radius);

        } else if (vectorP.x < 0 && vectorP.y >= 0) {
            //第二象限
            xoyangle = Math.PI / 2 + Math.asin(Math.abs(vectorP.x) / radius);
        } else if (vectorP.x < 0 && vectorP.y < 0) {
            //第三象限
            xoyangle = Math.PI + Math.asin(Math.abs(vectorP.y) / radius);
        } else if (vectorP.x >= 0 && vectorP.y < 0) {
            //第四象
            xoyangle = Math.PI * 3 / 2 + Math.asin(vectorP.x / radius);
        }
        //求映射象限与 x轴的夹角
        double mAngle = degreeToRadian(radianToDegree(xoyangle) + angle);
        // Rounding to whole pixels can move a rotated corner by up to one pixel.
        mappingP.x = (int) Math.round(radius * Math.cos(mAngle));
        mappingP.y = (int) Math.round(radius * Math.sin(mAngle));
        //赋值到新的坐标系
        newP.x = mappingP.x + p.x;
        newP.y = mappingP.y + p.y;

        return newP;
    }

    //把弧度转换为角度
    public static double radianToDegree(double radian) {
        return radian * 180 / Math.PI;
    }

    public static double degreeToRadian(double degree) {
        return degree * Math.PI / 180;
    }

    /**
     * Rounds half up: 30dp at density 2.625 is 78.75, and adding 0.5 before truncation gives 79.
     */
    public int dp2Px(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The new size is the bounding box plus one control size, so handles centred on the corners
     * fit, and before any geometry exists the current size is kept. A 372 px wide view centred at
     * x=540 gets left = 354. The view is laid out directly, and the margins are stored so the next
     * parent pass keeps it there. jump forces this even when nothing changed. The layout params
     * must be RelativeLayout ones.
     */
    private void updateLayout(boolean jump) {
        if (contentBitmap == null)
            return;
        if (getWidth() == 0)
            return;
        int w = contentWidth == 0 ? getWidth() : contentWidth + controlHeight;
        int h = contentWidth == 0 ? getHeight() : controlHeight + contentHeight;
        int pLeft = 0;
        int pTop = 0;
        pLeft = (int) (centerPoint.x - w / 2);
        pTop = (int) (centerPoint.y - h / 2);
        if (leftPadding == pLeft && topPadding == pTop && !jump)
            return;
        leftPadding = pLeft;
        topPadding = pTop;
        this.layout(leftPadding, topPadding, leftPadding + w, topPadding + h);
        LayoutParams lp = (LayoutParams) this.getLayoutParams();
        lp.leftMargin = leftPadding;
        lp.topMargin = topPadding;
        lp.width = w;
        lp.height = h;
    }

    /**
     * Within 5 px of the parent's horizontal middle, x is pinned there and the Y indicator is
     * shown. Within 5 px of the vertical middle, y is pinned and the X indicator is shown. Haptics
     * fire only when a snap starts.
     */
    private void checkSnap() {
        if (Math.abs(parentWidth * 1f / 2 - centerPoint.x) < 5) {
            centerPoint.x = parentWidth * 1f / 2;
            updateYIndicator(true);
            if (!horizontalSnapped) {
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            horizontalSnapped = true;
        } else {
            updateYIndicator(false);
            horizontalSnapped = false;
        }
        if (Math.abs(parentHeight * 1f / 2 - centerPoint.y) < 5) {
            centerPoint.y = parentHeight * 1f / 2;
            updateXIndicator(true);
            if (!verticalSnapped) {
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            verticalSnapped = true;
        } else {
            updateXIndicator(false);
            verticalSnapped = false;
        }
    }

    //计算旋转后顶点所在的实际位置
    private void computeCorners(int frameLeft, int frameTop,
                                int frameRight, int frameBottom, float angle) {
        //构造左上角 右上角  右下角 左下角的点的位置
        Point leftTop = new Point(frameLeft, frameTop);
        Point rigthTop = new Point(frameRight, frameTop);
        Point rigthBottom = new Point(frameRight, frameBottom);
        Point leftBottom = new Point(frameLeft, frameBottom);
        //旋转的锚点
        Point p = new Point((frameLeft + frameRight) / 2, (frameTop + frameBottom) / 2);
        //计算出旋转之后的对应的点
        topLeftCorner = obtainRationPoint(p, leftTop, angle);
        topRightCorner = obtainRationPoint(p, rigthTop, angle);
        bottomRightCorner = obtainRationPoint(p, rigthBottom, angle);
        bottomLeftCorner = obtainRationPoint(p, leftBottom, angle);
        int maxX = getMaxValue(topLeftCorner.x, topRightCorner.x, bottomRightCorner.x, bottomLeftCorner.x);
        int minX = getMinValue(topLeftCorner.x, topRightCorner.x, bottomRightCorner.x, bottomLeftCorner.x);
        contentWidth = maxX - minX;
        int maxY = getMaxValue(topLeftCorner.y, topRightCorner.y, bottomRightCorner.y, bottomLeftCorner.y);
        int minY = getMinValue(topLeftCorner.y, topRightCorner.y, bottomRightCorner.y, bottomLeftCorner.y);
        contentHeight = maxY - minY;
        Point centerP = new Point((maxX + minX) / 2, (maxY + minY) / 2);
        offsetX = contentWidth / 2 - centerP.x;
        offsetY = contentHeight / 2 - centerP.y;
        topLeftCorner.x += offsetX + controlWidth / 2;
        topRightCorner.x += offsetX + controlWidth / 2;
        bottomRightCorner.x += offsetX + controlWidth / 2;
        bottomLeftCorner.x += offsetX + controlWidth / 2;
        topLeftCorner.y += offsetY + controlHeight / 2;
        topRightCorner.y += offsetY + controlHeight / 2;
        bottomRightCorner.y += offsetY + controlHeight / 2;
        bottomLeftCorner.y += offsetY + controlHeight / 2;
        // The handle points are picked only after the shift, so they land on the final corner
        // positions.
        controlPoint = getCornerPoint(controlLocation);
        deletePoint = getCornerPoint(deleteLocation);

    }


    private float distance(PointF p1, PointF p2) {
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 设置文字阴影
     */
    private void setTextShadowLayer(boolean show) {
        int offset = AndroidUtils.dpToPxInt(getContext(), 1);
        int color = ResourcesCompat.getColor(getResources(), com.talriza.chat.net.R.color.black_30_p, null);
        if (show) {
            textPaint.setShadowLayer(1, 0, offset, color);
            textOverlayPaint.setShadowLayer(1, 0, offset, color);
        } else {
            textPaint.setShadowLayer(0, 0, 0, 0);
            textOverlayPaint.setShadowLayer(0, 0, 0, 0);
        }

    }


    /**
     * 设置文字的大小
     */
    private void setTextSize(float textSize) {
        setStrokeTextSize(textSize);
        textOverlayPaint.setTextSize(textSize);
        strokeOverlayPaint.setTextSize(textSize);
        editorBean.setTextSize(textSize);
        //根据文字大小按比例设置描边宽度
        strokePaint.setStrokeWidth(strokeWidth * textSize * 1.0f / AndroidUtils.dpToPxInt(getContext(), 100));
        strokeOverlayPaint.setStrokeWidth(strokeWidth * textSize * 1.0f / AndroidUtils.dpToPxInt(getContext(), 100));
    }

    /**
     * 设置文字描边阴影
     */
    private void setTextStrokeShadowLayer(boolean show) {
        int offset = AndroidUtils.dpToPxInt(getContext(), 1);
        int color = ResourcesCompat.getColor(getResources(), com.talriza.chat.net.R.color.black_30_p, null);
        if (show) {
            strokePaint.setShadowLayer(1, 0, offset, color);
            strokeOverlayPaint.setShadowLayer(1, 0, offset, color);
        } else {
            strokePaint.setShadowLayer(0, 0, 0, 0);
            strokeOverlayPaint.setShadowLayer(0, 0, 0, 0);
        }

    }

    /**
     * 清空画布并重新绘制背景和文字
     */
    private void drawClearLayer() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        canvas.drawPaint(clearPaint);
        drawBackgroundRect();
        drawText();
    }

    //绘制背景的矩形框
    private void drawBackgroundRect() {
        if (contentBitmap == null)
            return;

        backgroundPath.reset();
        int width = contentBitmap.getWidth();
        int height = contentBitmap.getHeight();
        backgroundPath.moveTo(0, 0);
        backgroundPath.lineTo(0 + width, 0);
        backgroundPath.lineTo(0 + width, 0 + height);
        backgroundPath.lineTo(0, 0 + height);
        backgroundPath.lineTo(0, 0);
        canvas.drawPath(backgroundPath, fillPaint);
    }

    /**
     * 绘制文字
     */
    private void drawText() {
        if (text == null || contentBitmap == null) {
            return;
        }
        canvas.save();
        if (layoutHelper != null) {
            layoutHelper.drawLines(canvas);
        }
        canvas.restore();
    }

    /**
     * The text is drawn on the view's canvas under imageMatrix, so it turns and scales with the
     * frame. Reapplying the text size on every draw also refreshes the stroke width and stores the
     * size in the bean.
     */
    private void drawContent(Canvas canvas) {
        if (text == null)
            return;
        if (contentBitmap == null)
            return;
        canvas.save();
        canvas.concat(imageMatrix);
        if (layoutHelper == null) {
            layoutHelper = new TextLayoutHelper(text, textPaint, strokePaint, textSpaceHeight, this);
        }
        setTextSize(textPaint.getTextSize());
        layoutHelper.drawLines(canvas);
        canvas.restore();
    }

    //绘制导航线
    private void drawGuides(Canvas canvas) {
        if (!guideDrawn) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (topLeftCorner.x != topRightCorner.x) {
            int padding = Math.abs(bottomLeftCorner.y - topLeftCorner.y) / 10;
            int arrowOffset = (Math.abs(topRightCorner.x - topLeftCorner.x) - Math.abs(bottomLeftCorner.y - topLeftCorner.y) * 4 / 5) / 2;
            dashPath.reset();
            dashPath.moveTo(Math.min(topLeftCorner.x, topRightCorner.x) + arrowOffset, (topLeftCorner.y + bottomLeftCorner.y) * 1.0f / 2);
            dashPath.lineTo(Math.max(topLeftCorner.x, topRightCorner.x) - arrowOffset, (topLeftCorner.y + bottomLeftCorner.y) * 1.0f / 2);
            canvas.drawPath(dashPath, dashPaint);
            arrowPath.reset();
            arrowPath.moveTo((topLeftCorner.x + topRightCorner.x) * 1.0f / 2, Math.min(topLeftCorner.y, bottomLeftCorner.y) + padding);
            arrowPath.lineTo((topLeftCorner.x + topRightCorner.x) * 1.0f / 2, Math.max(topLeftCorner.y, bottomLeftCorner.y) - padding);
            canvas.drawPath(arrowPath, dashPaint);
        } else {
            int padding = Math.abs(bottomLeftCorner.x - topLeftCorner.x) / 10;
            int arrowOffset = (Math.abs(topRightCorner.y - topLeftCorner.y) - Math.abs(bottomLeftCorner.x - topLeftCorner.x) * 4 / 5) / 2;
            dashPath.reset();
            dashPath.moveTo(Math.min(topLeftCorner.x, bottomLeftCorner.x) + padding, (bottomLeftCorner.y + bottomRightCorner.y) * 1.0f / 2);
            dashPath.lineTo(Math.max(topLeftCorner.x, bottomLeftCorner.x) - padding, (bottomLeftCorner.y + bottomRightCorner.y) * 1.0f / 2);
            canvas.drawPath(dashPath, dashPaint);
            arrowPath.reset();
            arrowPath.moveTo((bottomLeftCorner.x + topLeftCorner.x) * 1.0f / 2, Math.min(bottomLeftCorner.y, bottomRightCorner.y) + arrowOffset);
            arrowPath.lineTo((bottomLeftCorner.x + topLeftCorner.x) * 1.0f / 2, Math.max(bottomLeftCorner.y, bottomRightCorner.y) - arrowOffset);
            canvas.drawPath(arrowPath, dashPaint);

        }
    }


    /**
     * 重写onDraw方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        updateLayout(false);
        super.onDraw(canvas);
        if (contentBitmap == null) {
            return;
        }
        if (!layerReady) {
            updateMatrix();
        }
        if (null != overlayBitmap) {
            //绘制图片层
            canvas.drawBitmap(overlayBitmap, imageMatrix, null);
        }
        // 建立辅助框Path
        framePath.reset();
        framePath.moveTo(topLeftCorner.x, topLeftCorner.y);
        framePath.lineTo(topRightCorner.x, topRightCorner.y);
        framePath.lineTo(bottomRightCorner.x, bottomRightCorner.y);
        framePath.lineTo(bottomLeftCorner.x, bottomLeftCorner.y);
        framePath.lineTo(topLeftCorner.x, topLeftCorner.y);
        framePath.lineTo(topRightCorner.x, topRightCorner.y);
        // 画背景透明
        canvas.drawPath(framePath, backgroundPaint);
        //判断是否为可编辑模式
        if (editable) {
            // 画辅助框
            canvas.drawPath(framePath, framePaint);
            //画缩放控制点D
            controlDrawable.setBounds(controlPoint.x - controlWidth / 2, controlPoint.y
                            - controlHeight / 2, controlPoint.x + controlWidth / 2,
                    controlPoint.y + controlHeight / 2);
            controlDrawable.draw(canvas);
            // 画删除图标
            if (null != deleteDrawable) {
                deleteDrawable.setBounds(deletePoint.x - deleteWidth / 2, deletePoint.y
                                - deleteHeight / 2, deletePoint.x + deleteWidth / 2,
                        deletePoint.y + deleteHeight / 2);
                deleteDrawable.draw(canvas);
            }
        }


        //绘制内容
        drawContent(canvas);
        drawClearLayer();
        if (showGuideLines) {
            drawGuides(canvas);
            guideDrawn = true;
        } else {
            guideDrawn = false;
        }
        syncBean();
    }


    /**
     * Records the size the view has just been laid out at in the bean.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateOriginSize();
    }

    /**
     * The parent's size is read one message later, after its layout pass has set it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.post(() -> updateParentSize(viewGroup));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentBitmap == null) {
            return super.onTouchEvent(event);
        }
        boolean let = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //当手指触摸之后 改变者可点击的状态
                if (isEditable()) {
                    setClickable(true);
                }
                // The press is stored in parent coordinates so the drag deltas stay right while
                // the view moves.
                downPoint.set(event.getX() + leftPadding, event.getY() + topPadding);
                touchMode = hitControlPoint(event.getX(), event.getY());
                // Handles are tested even while hidden. Pressing one disables the click, so
                // releasing does not also open the editor.
                if (touchMode == STATUS_SCALE || touchMode == STATUS_DELETE || touchMode == STATUS_ROTATE_ZOOM || hitTestBox(event)) {
                    if (touchMode == STATUS_SCALE || touchMode == STATUS_DELETE || touchMode == STATUS_ROTATE_ZOOM) {
                        wasEditable = isEditable();
                        setClickable(false);
                    }
                } else {
                    setClickable(false);
                    let = false;
                    return let;
                }
                lastScale = imageScale;
                lastDegree = imageDegree;
                lastCenter = new PointF(this.centerPoint);
                undoBean = getBean();
                traversalParentForEdit();
                setEditable(true);
                TextEditorFacade.getInstance().select(editorBean);
                break;
            case MotionEvent.ACTION_UP:
                // Deletion needs both a press on the delete handle and a frame that was already
                // visible when it started.
                if (touchMode == STATUS_DELETE) {
                    if (wasEditable && null != deleteListener) {
                        deleteListener.onDelete(editorBean);
                    }
                }
                if (pendingRotation != 0) {
                    imageDegree += pendingRotation;
                    pendingRotation = 0;
                }
                // The committed value is clamped again, because the product can leave the allowed
                // range.
                if (pendingScale != 1) {
                    imageScale *= pendingScale;
                    if (imageScale <= MIN_SCALE) {
                        imageScale = MIN_SCALE;
                    } else if (imageScale >= MAX_SCALE) {
                        imageScale = MAX_SCALE;
                    }
                    pendingScale = 1;
                }
                commitMove();
                touchMode = STATUS_INIT;
                showGuideLines = false;
                updateMatrix();
                resetIndicators();
                // Still clickable only if the finger did not move and did not start on a handle.
                if (isClickable()) {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint.set(event.getX() + leftPadding, event.getY() + topPadding);
                if (isMoved()) {
                    setClickable(false);
                }
                // Adds the step since the last move, then clamps the center to the parent, snaps
                // it to the middle, stores the fractional center and relayouts.
                if (touchMode == STATUS_DRAG) {
                    centerPoint.x += movePoint.x - downPoint.x;
                    centerPoint.y += movePoint.y - downPoint.y;
                    if (centerPoint.x < 0) {
                        centerPoint.x = 0;
                    } else if (centerPoint.x > parentWidth) {
                        centerPoint.x = parentWidth;
                    }
                    if (centerPoint.y < 0) {
                        centerPoint.y = 0;
                    } else if (centerPoint.y > parentHeight) {
                        centerPoint.y = parentHeight;
                    }
                    checkSnap();
                    savePercentCenter();
                    updateLayout(false);
                } else if (touchMode == STATUS_ROTATE_ZOOM) {
                    // The scale is the finger's distance from the center divided by half the
                    // diagonal of the unscaled bitmap. For a 540x540 bitmap that half diagonal is
                    // about 381.8, so a finger 573 px away gives about 1.5.
                    float newDistance = distance(centerPoint, movePoint);
                    int halfWidth = contentBitmap.getWidth() / 2;
                    int halfHeight = contentBitmap.getHeight() / 2;
                    float maxDistance = (float) Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
                    float newScale = newDistance / maxDistance;
                    if (newScale <= MIN_SCALE) {
                        newScale = MIN_SCALE;
                    } else if (newScale >= MAX_SCALE) {
                        newScale = MAX_SCALE;
                    }
                    double downDistance = distance(centerPoint, downPoint);
                    double moveDistance = distance(downPoint, movePoint);
                    double touchDistance = distance(centerPoint, movePoint);
                    // The law of cosines on the center, the previous point and the current point
                    // gives the unsigned turn for this step. The cross product below picks its
                    // sign. Capping at 1 keeps acos from returning NaN when rounding pushes the
                    // value just above 1.
                    double cosb = (downDistance * downDistance + touchDistance * touchDistance
                            - moveDistance * moveDistance)
                            / (downDistance * 2.0 * touchDistance);
                    if (cosb >= 1) {
                        cosb = 1f;
                    }
                    float angle = (float) radianToDegree(Math.acos(cosb));
                    PointF centerToProM = new PointF(downPoint.x - centerPoint.x, downPoint.y
                            - centerPoint.y);
                    PointF centerToTouchM = new PointF(movePoint.x - centerPoint.x,
                            movePoint.y - centerPoint.y);
                    // 确定方向
                    if ((centerToProM.x * centerToTouchM.y - centerToProM.y * centerToTouchM.x) < 0) {
                        angle = -angle;
                    }
                    imageDegree += angle;
                    imageScale = newScale;
                    showGuideLines = true;
                    updateMatrix();
                } else if (touchMode == STATUS_SCALE) {
                    // 缩放被限制时保留限制后的值
                    boolean scaleClamped = false;
                    // The pinch values are applied only for this drawing pass and then undone. For
                    // example, a start distance of 200 and a current one of 300 give pendingScale
                    // 1.5, so scale 1.0 is drawn at 1.5 and stored again as 1.0.
                    float baseScale = imageScale;
                    pendingRotation = pointerAngle(event) - startAngle;
                    pendingScale = pointerDistance(event) / startDistance;
                    imageDegree += pendingRotation; // Update the existing matrix
                    imageScale *= pendingScale; // Update the existing matrix
                    if (imageScale <= MIN_SCALE) {
                        imageScale = MIN_SCALE;
                        scaleClamped = true;
                    } else if (imageScale >= MAX_SCALE) {
                        imageScale = MAX_SCALE;
                        scaleClamped = true;
                    }
                    showGuideLines = true;
                    updateMatrix();
                    imageDegree -= pendingRotation; // Restore the existing matrix
                    // A clamped scale cannot be divided back by pendingScale, so the value from
                    // before this move is restored instead.
                    if (!scaleClamped) {
                        imageScale /= pendingScale; // Restore the existing matrix
                    } else {
                        imageScale = baseScale;
                    }
                }
                // Moving the reference point makes every later move work with an increment.
                downPoint.set(movePoint);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // This switches to the pinch even in the middle of a drag. After the second finger
                // lifts, touchMode is STATUS_INIT, so the remaining finger does nothing until a
                // new press.
                touchMode = STATUS_SCALE;
                startDistance = pointerDistance(event);
                startAngle = pointerAngle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == STATUS_DELETE) {
                    if (null != deleteListener && wasEditable) {
                        deleteListener.onDelete(editorBean);
                    }
                }
                if (pendingRotation != 0) {
                    imageDegree += pendingRotation;
                    pendingRotation = 0;
                }
                if (pendingScale != 1) {
                    imageScale *= pendingScale;
                    if (imageScale <= MIN_SCALE) {
                        imageScale = MIN_SCALE;
                    } else if (imageScale >= MAX_SCALE) {
                        imageScale = MAX_SCALE;
                    }
                    pendingScale = 1;
                }
                commitMove();
                touchMode = STATUS_INIT;
                showGuideLines = false;
                updateMatrix();
                resetIndicators();
                // 以当前状态作为后续抬起的基准
                lastScale = imageScale;
                lastDegree = imageDegree;
                lastCenter = new PointF(this.centerPoint);
                undoBean = getBean();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Pinch values not yet committed are dropped, but drag or rotate changes already
                // applied are still recorded through commitMove.
                pendingRotation = 0;
                pendingScale = 1;
                commitMove();
                touchMode = STATUS_INIT;
                showGuideLines = false;
                updateMatrix();
                resetIndicators();
                break;

        }

        return let;
    }

    //计算两个手指间的角度
    private float pointerAngle(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }


    /**
     * Returns the live offscreen bitmap itself, which onDraw keeps repainting.
     */
    public Bitmap getBitmapFromView() {
        return contentBitmap;
    }

    /**
     * Compares exactly, so any change in the float position counts as movement and cancels the
     * click.
     */
    private boolean isMoved() {
        return downPoint.x != movePoint.x || downPoint.y != movePoint.y;
    }

    /**
     * The horizontal form spans the content bitmap's width. The other form follows the rotated top
     * edge in view coordinates. CLAMP extends the end colours beyond the span.
     */
    private LinearGradient createOverlayGradient(TextEditorColorBean.DataBean dataBean, boolean horizontal) {
        if (contentBitmap == null)
            return null;
        int[] colors = new int[dataBean.getColorValueList().size()];
        for (int i = 0; i < dataBean.getColorValueList().size(); i++) {
            String color = dataBean.getColorValueList().get(i).getColorValue();
            colors[i] = parseColor(color);
        }
        if (horizontal) {
            return new LinearGradient(0, 0, contentBitmap.getWidth(), 0, colors, null, Shader.TileMode.CLAMP);
        }
        return new LinearGradient(topLeftCorner.x, topLeftCorner.y, topRightCorner.x, topRightCorner.y, colors, null, Shader.TileMode.CLAMP);
    }


    /**
     * 动态的更新编辑信息
     */
    public void updateEditorInfo(ViewGroup parent) {
        if (editorBean != null) {
            if (parent != null) {
                updateCenterPoint(parent.getWidth(), parent.getHeight());
            }
            //更新编辑信息类
            editorBean.setCenterPoint(centerPoint);
            //更新缩放比例
            editorBean.setScaleX(getPercentScaleX());
            editorBean.setScaleY(getPercentScaleY());
            updateMatrix();
            updateLayout(true);

        }
    }

    /**
     * Called with this view's bean when the delete handle is released.
     */
    public interface OnDeleteListener {
        public void onDelete(TextEditorBean editorBean);
    }

    /**
     * Thrown by setImageDrawable for drawables that are not BitmapDrawable.
     */
    public static class NotSupportedException extends RuntimeException {
        private static final long serialVersionUID = 1674773263868453754L;

        public NotSupportedException() {
            super();
        }

        public NotSupportedException(String detailMessage) {
            super(detailMessage);
        }

    }

    public Paint getTextPaint() {
        return textPaint;
    }

    /**
     * @param degree 图片旋转角度
     */
    public void setImageDegree(float degree) {
        if (this.imageDegree != degree) {
            this.imageDegree = degree;
            updateMatrix();
        }
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }

    /**
     * Keeps the given PointF object and relayouts, but does not rebuild the matrix or sync the
     * bean.
     */
    public void setCenterPoint(PointF centerPoint) {
        this.centerPoint = centerPoint;
        updateLayout(true);
    }

    public void setCenterPointAndInvalidate(PointF p) {
        this.centerPoint = p;
        updateLayout(true);
        updateMatrix();
    }

    /**
     * @param dynamicImage 动态图的文件路径
     */
    public void setDynamicImage(String dynamicImage) {
        if (!new File(dynamicImage).exists()) {
            return;
        }
        loadSticker(dynamicImage);
    }


    /**
     * @param scale 图片缩放比例
     */
    public void setImageScale(float scale) {
        if (imageScale != scale) {
            imageScale = scale;
            updateMatrix();
        }
    }

    /**
     * 是否可缩放旋转
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Redraws so the frame and handles appear or disappear at once.
     */
    public void setEditable(boolean iseditable) {
        this.editable = iseditable;
        invalidate();
    }

    /**
     * 设置缩放控制点图标
     *
     * @param resId 控制图标
     */
    public void setControlDrawable(Drawable resId) {
        this.controlDrawable = resId;
        controlWidth = controlDrawable.getIntrinsicWidth();
        controlHeight = controlDrawable.getIntrinsicHeight();
        updateMatrix();
    }

    public int getControlLocation() {
        return controlLocation;
    }

    /**
     * 设置旋转控制点位置
     */
    public void setControlLocation(int location) {
        if (this.controlLocation == location) {
            return;
        }
        this.controlLocation = location;
        updateMatrix();
    }

    /**
     * 设置删除图标
     */
    public void setDeleteDrawable(Drawable resId) {
        if (resId == null) {
            return;
        }
        this.deleteDrawable = resId;
        deleteWidth = deleteDrawable.getIntrinsicWidth();
        deleteHeight = deleteDrawable.getIntrinsicHeight();
        updateMatrix();
    }

    public void setOnViewClickListener(OnClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    // 设置旋转角度和缩放尺寸
    public void setScaleAndDegree(float scale, float degree) {
        imageScale = scale;
        imageDegree = degree;
        updateMatrix();
    }

    //获取缩放的尺寸
    public float getImageScale() {
        return this.imageScale;
    }

    //获取当前显示的角度
    public float getImageDegree() {
        return this.imageDegree;
    }

    /**
     * Returns the view's last laid-out left position in the parent, as set by updateLayout.
     */
    public int getLeftPadding() {
        return leftPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getDeleteSize() {
        return deleteWidth;
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setFrameColor(int frameColor) {
        if (this.frameColor == frameColor) {
            return;
        }
        this.frameColor = frameColor;
        framePaint.setColor(frameColor);
        invalidate();
    }

    public int getFramePadding() {
        return framePadding;
    }

    //设置图片的padding
    public void setFramePadding(int framePadding) {
        if (this.framePadding == framePadding) {
            return;
        }
        this.framePadding = framePadding;
        updateMatrix();
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        if (this.frameWidth == frameWidth) {
            return;
        }
        this.frameWidth = frameWidth;
        framePaint.setStrokeWidth(frameWidth);
        invalidate();
    }

    /**
     * Once a content bitmap exists, the image is swapped for a square scaled copy before it is
     * drawn.
     */
    public void setImageBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
        scaleOverlay();
        updateMatrix();
    }

    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            overlayBitmap = ((BitmapDrawable) drawable).getBitmap();
            scaleOverlay();
            updateMatrix();
        } else {
            throw new NotSupportedException(
                    "SingleTouchView not support this Drawable "
                            + drawable);
        }
    }

    /**
     * Any resource that does not load as a BitmapDrawable makes setImageDrawable throw.
     */
    public void setImageResource(int resId) {
        Resources res = getResources();
        Drawable drawable = ResourcesCompat.getDrawable(res, resId, null);
        setImageDrawable(drawable);
    }

    /**
     * Posting delays setup until the current message is done, so a bean set right after
     * construction is in place.
     */
    public void setEmptyBitmap() {
        post(() -> setupEditor());
    }

    /**
     * The previous bitmap is recycled, so anyone still holding it from getBitmapFromView must stop
     * using it. A new canvas is created for the new bitmap.
     */
    public void setOriginalBitmap(Bitmap originalBitmap) {
        if (contentBitmap != null && !contentBitmap.isRecycled()) {
            contentBitmap.recycle();
        }
        contentBitmap = originalBitmap;
        canvas = new Canvas(contentBitmap);
    }


    /**
     * Switches to a solid fill and removes any gradient bean from the paints and the bean. Undo is
     * recorded only when a gradient bean was replaced, so changing one solid colour to another
     * records nothing.
     */
    public void setFillColor(int fillColor, boolean pushUndoCommand) {
        TextEditorColorBean.DataBean fillColorBean = this.editorBean.getTextBackgroundColor();
        if (pushUndoCommand) {
            undoBean = getBean();
        }
        this.fillColor = fillColor;
        backgroundPaint.setColor(fillColor);
        fillPaint.setColor(fillColor);
        this.fillColorBean = null;
        this.editorBean.setTextBackgroundColor(null);
        backgroundPaint.setShader(null);
        fillPaint.setShader(null);
        invalidate();
        if (pushUndoCommand && fillColorBean != null)
            pushUndoCommand();
    }

    public String getText() {
        return text;
    }

    /**
     * Rebuilds the matrix so the frame follows the new text.
     */
    public void setText(String text) {
        this.text = text;
        if (layoutHelper != null) {
            layoutHelper.setText(text);
        }
        updateMatrix();
    }

    /**
     * Same pattern as setFillColor(int, boolean), applied to the text and text overlay paints.
     */
    public void setTextColor(int textColor, boolean pushUndoCommand) {
        TextEditorColorBean.DataBean textColorBean = this.editorBean.getTextColor();
        if (pushUndoCommand) {
            undoBean = getBean();
        }
        this.textColor = textColor;
        textPaint.setColor(textColor);
        textOverlayPaint.setColor(textColor);
        this.textColorBean = null;
        this.editorBean.setTextColor(null);
        textPaint.setShader(null);
        textOverlayPaint.setShader(null);
        invalidate();
        if (pushUndoCommand && textColorBean != null)
            pushUndoCommand();
    }

    public int getTextVerticalPadding() {
        return verticalPadding;
    }

    public int getTextHorizontalPadding() {
        return horizontalPadding;
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
        invalidate();
    }

    /**
     * Only the size changes here. The stroke width follows on the next setTextSize(float).
     */
    private void setStrokeTextSize(float textSize) {
        strokePaint.setTextSize(textSize);
    }


    /**
     * Hides the frame of every sibling sticker view, so only one item shows handles at a time.
     */
    public void traversalParentForEdit() {
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup == null)
            return;
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View view = viewGroup.getChildAt(index);
            if (view != this && view instanceof TextStickerView) {
                ((TextStickerView) view).setEditable(false);
            }
        }
    }

    private void bindClick() {
        setOnClickListener(this::onContentClick);
    }

    /**
     * Differs from loadEditorBean() in that missing colours are reset rather than kept. A negative
     * stored text size means the current default is used. The typeface index goes straight into
     * FontPresets.fonts. Scale and angle are adopted only when the bean has a center point.
     */
    public void loadEditorBean(TextEditorBean editorBean) {
        if (editorBean != null) {
            applyBeanColors(editorBean);
            //设置文字的值
            setText(editorBean.getText());
            float textSize = editorBean.getTextSize() < 0 ? this.textSize : editorBean.getTextSize();
            textPaint.setTextSize(textSize);
            setStrokeTextSize(textSize);
            textOverlayPaint.setTextSize(textSize);
            strokeOverlayPaint.setTextSize(textSize);
            setTextTypeface(FontPresets.fonts[editorBean.getTypefaceIndex()], false);
            //设置源文件中的Bean 的数据
            if (editorBean.getCenterPoint() != null) {
                this.centerPoint = editorBean.getCenterPoint();
                this.imageScale = editorBean.getScale();
                this.imageDegree = editorBean.getDegree();
            }
            setTranslationZ(editorBean.getEditPosition());
            updateMatrix();
            updateLayout(true);
        }
    }

    /**
     * Restores the colours present in the bean, the text, the size, the typeface, the position and
     * the depth from this view's own bean.
     */
    public void loadEditorBean() {
        if (editorBean != null) {
            applyTextColors();
            //设置文字的值
            setText(editorBean.getText());
            float textSize = editorBean.getTextSize() < 0 ? this.textSize : editorBean.getTextSize();
            textPaint.setTextSize(textSize);
            setStrokeTextSize(textSize);
            textOverlayPaint.setTextSize(textSize);
            strokeOverlayPaint.setTextSize(textSize);
            setTextTypeface(FontPresets.fonts[editorBean.getTypefaceIndex()], false);
            //设置源文件中的Bean 的数据
            if (editorBean.getCenterPoint() != null) {
                this.centerPoint = editorBean.getCenterPoint();
                this.imageScale = editorBean.getScale();
                this.imageDegree = editorBean.getDegree();
            }
            setTranslationZ(editorBean.getEditPosition());
            updateLayout(true);
            updateMatrix();
        }
    }

    /**
     * Stores the center as a fraction of the parent, which updateEditorInfo later converts back.
     */
    private void savePercentCenter() {
        this.editorBean.setPercentCenterPoint(getPercentCenterPoint());
    }

    public void hideNotText() {
        setEditable(false);
    }

    /**
     * 设置描边的粗细
     */
    public void setTextStrokeWidth(int width) {
        this.strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        strokeOverlayPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Same pattern as setTextColor(int, boolean), and it also moves the shadow back to the text
     * paints.
     */
    public void setTextStrokeColor(int textStrokeColor, boolean pushUndoCommand) {
        TextEditorColorBean.DataBean strokeColorBean = this.editorBean.getTextStrokeColor();
        if (pushUndoCommand) {
            undoBean = getBean();
        }
        this.strokeColor = textStrokeColor;
        strokePaint.setColor(textStrokeColor);
        strokeOverlayPaint.setColor(strokeColor);
        this.strokeColorBean = null;
        this.editorBean.setTextStrokeColor(null);
        this.strokePaint.setShader(null);
        strokeOverlayPaint.setShader(null);
        enableTextShadow();
        invalidate();
        if (pushUndoCommand && strokeColorBean != null)
            pushUndoCommand();
    }

    /**
     * 设置文字的间距高度
     */
    public void setTextSpaceHeight(int textSpaceHeight) {
        this.textSpaceHeight = textSpaceHeight;
        invalidate();
    }

    //设置字体样式
    public void setTextTypeface(Typeface typeface, boolean pushUndoCommand) {
        if (pushUndoCommand) {
            undoBean = getBean();
        }
        this.textPaint.setTypeface(typeface);
        this.strokePaint.setTypeface(typeface);
        this.textOverlayPaint.setTypeface(typeface);
        this.strokeOverlayPaint.setTypeface(typeface);
        this.editorBean.setTypefaceIndex(indexOfTypeface(typeface));
        if (layoutHelper != null) {
            layoutHelper.setText(text);//重新设置下文字
            setTextSize(textPaint.getTextSize());
        }
        updateMatrix();
        if (pushUndoCommand)
            pushUndoCommand();
    }

    /**
     * 设置字体的大小
     */
    public void setTextSize(int textSize) {//设置画笔的参数
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        textOverlayPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * The colour is hex without '#' and falls back to transparent. Shaders and the bean's fill
     * bean are left as they are.
     */
    public void setFillColor(String color) {
        fillColor = parseColor(color, Color.TRANSPARENT);
        backgroundPaint.setColor(fillColor);
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Undo is recorded only when a different bean object replaces the old one, because the
     * comparison is by reference.
     */
    public void setTextColor(TextEditorColorBean.DataBean textColor) {
        TextEditorColorBean.DataBean textColorBean = this.editorBean.getTextColor();
        undoBean = getBean();
        this.textColorBean = textColor;
        applyColor(textColor, textPaint, false);
        applyColor(textColor, textOverlayPaint, true);
        this.editorBean.setTextColor(textColor);
        invalidate();
        if (textColorBean != textColor)
            pushUndoCommand();
    }

    /**
     * Parses to transparent on failure and changes only the paint colours, not the shaders or the
     * bean.
     */
    public void setTextStrokeColor(String color) {
        strokeColor = parseColor(color, Color.TRANSPARENT);
        strokePaint.setColor(strokeColor);
        strokeOverlayPaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * The fill counterpart of setTextColor(DataBean). The screen background gets the frame-aligned
     * gradient, and the bitmap fill gets the horizontal one.
     */
    public void setFillColor(TextEditorColorBean.DataBean fillColor) {
        TextEditorColorBean.DataBean fillColorBean = this.editorBean.getTextBackgroundColor();
        undoBean = getBean();
        this.fillColorBean = fillColor;
        applyColor(fillColor, backgroundPaint, false);
        applyColor(fillColor, fillPaint, true);
        this.editorBean.setTextBackgroundColor(fillColor);
        invalidate();
        if (fillColorBean != fillColor)
            pushUndoCommand();
    }

    /**
     * The stroke counterpart of setTextColor(DataBean), which also moves the shadow to the stroke
     * paints.
     */
    public void setTextStrokeColor(TextEditorColorBean.DataBean textStrokeColor) {
        TextEditorColorBean.DataBean strokeColorBean = this.editorBean.getTextStrokeColor();
        undoBean = getBean();
        this.strokeColorBean = textStrokeColor;
        applyColor(textStrokeColor, strokePaint, false);
        applyColor(textStrokeColor, strokeOverlayPaint, true);
        this.editorBean.setTextStrokeColor(textStrokeColor);
        enableStrokeShadow();
        invalidate();
        if (strokeColorBean != textStrokeColor)
            pushUndoCommand();
    }

    public TextEditorBean getTextEditorBean() {
        return editorBean;
    }

    /**
     * Must run before the view is attached or laid out, since those paths read the bean without a
     * null check. It loads the bean immediately.
     */
    public void setTextEditorBean(TextEditorBean editorBean) {
        this.editorBean = editorBean;
        loadEditorBean();
    }
}
