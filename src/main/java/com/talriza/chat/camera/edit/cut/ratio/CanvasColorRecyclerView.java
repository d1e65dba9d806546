/*
 * Horizontal picker of canvas backgrounds: a blur entry first, then solid colors from resources or
 * from an online list. Selection is tracked both by selectedPosition and by the enabled flag on
 * each bean, and each change refreshes the whole adapter so holders redraw their borders.
 * Alongside, it records which items became visible through an ExposureScrollListener, gathers them
 * without duplicates and sends them as one statistics event when the view is hidden; a click on a
 * new item sends its own event. initView attaches the adapter, click handling and exposure
 * tracking.
 */
package com.talriza.chat.camera.edit.cut.ratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.recycler.GestureItemTouchListener;
import app.ui.recycler.ItemClickListener;

import json.JsonUtils;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.edit.bean.FixedSize;
import com.talriza.chat.camera.edit.bean.Flag;
import com.talriza.chat.camera.edit.bean.VideoCanvasBean;
import com.talriza.chat.camera.edit.widget.EdgeSpacingDecoration;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.widget.CanvasColorView;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.ui.activity.home.bean.VideoCanvasPattern;

import java.util.ArrayList;
import java.util.List;

public final class CanvasColorRecyclerView extends RecyclerView {
    private static final String TAG = "CanvasColorRecyclerView";
    private final LinearLayoutManager layoutManager;
    private ColorAdapter colorAdapter;
    /**
     * -1 means nothing selected; getItem returns null for it, so the disable steps are skipped.
     */
    private int selectedPosition = -1;
    private ExposureScrollListener exposureHelper;
    /**
     * Null until the first exposure is recorded, and again after each report.
     */
    private List<CameraEffectTypeId> exposedColors;

    public CanvasColorRecyclerView(Context context) {
        this(context, null);
    }


    public CanvasColorRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasColorRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * Creates the adapter lazily so the field exists for callers before initView attaches it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ColorAdapter getAdapter() {
        if (colorAdapter == null) {
            colorAdapter = new ColorAdapter();
        }
        return colorAdapter;
    }

    public final void initView(ColorFilter filter) {
        setLayoutManager(layoutManager);
        ColorAdapter colorAdapter = getAdapter();
        setAdapter(getAdapter());

        addItemDecoration(new EdgeSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.space_9dp)));
        setItemAnimator(null);
        // The click callback receives the bean and position from the adapter acting as item
        // provider.
        addOnItemTouchListener(new ItemClickListener<>(getContext(), colorAdapter, (view, identifier, item, pos) -> onColorClick(colorAdapter, filter, view, identifier, item, pos)));
        // Replaces any colors set earlier with the resource defaults.
        this.colorAdapter.setColors(getColors(getContext()));
        // register exposure monitor
        initExposure();
    }

    public void initExposure() {
        if (exposureHelper == null) {
            exposureHelper = new ExposureScrollListener(0.95f,this::addExposedColor);
        }
        // Created once and reused; removing before adding keeps repeated calls from registering it
        // twice.
        removeOnScrollListener(exposureHelper);
        addOnScrollListener(exposureHelper);
        //初始检测
        postExposureCheck(100);
    }

    public void clearSelected() {
        ColorAdapter adapter = getAdapter();
        // With nothing selected, getItem(-1) is null and nothing changes.
        Flag item = adapter.getItem(selectedPosition);
        if (item != null) {
            item.disable();
            selectedPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * defaultColor selects position 0, the blur entry in both color lists; otherwise the first
     * bean with an equal color wins.
     */
    public void selectColor(int color, boolean defaultColor) {
        ColorAdapter colorAdapter = getAdapter();
        int position;
        if (defaultColor) {
            position = 0;
        } else {
            position = colorAdapter.indexOfColor(color);
        }

        // An unknown color only logs and leaves the current selection untouched.
        if (position == -1) {
            LogUtils.errorWithTag(TAG, "selectTransition error, can not find position for color " + color);
            return;
        }
        // The old bean is disabled before the new one is enabled, so of the two only the new one
        // stays flagged.
        Flag item = colorAdapter.getItem(selectedPosition);
        if (item != null) {
            item.disable();
        }
        selectedPosition = position;
        item = colorAdapter.getItem(position);
        if (item != null) {
            item.enable();
        }
        scrollToPosition(position);
        colorAdapter.notifyDataSetChanged();
    }

    private boolean onColorClick(ColorAdapter colorAdapter, ColorFilter filter, View view, int identifier, VideoCanvasBean bean, int pos) {
        LogUtils.errorWithTag(TAG, "select color ");
        // Tapping the already selected item returns false and neither reports nor notifies.
        boolean changeSelect = selectedPosition != pos;
        if (changeSelect) {
            reportColorClick(bean);
            Flag item = colorAdapter.getItem(selectedPosition);
            if (item != null) {
                item.disable();
            }
        }
        if (changeSelect) {
            bean.enable();
            colorAdapter.notifyDataSetChanged();
            selectedPosition = pos;
            filter.isSelectable(bean);
            return true;
        }
        return false;
    }

    private void reportColorClick(VideoCanvasBean bean) {
        // create data report
        Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100215);
        event1Min.item_type = "color";
        // canvasId = -1 is blur canvas
        if (bean == null) {
            event1Min.item_id = "null";
        } else if(bean.getCanvasId() == -1) {
            event1Min.item_id = "Blur_id";
        } else {
            event1Min.item_id = bean.getCanvasId()+"";
        }
        event1Min.extra_1 = "0";
        StatisticsManager.getInstance().sendOrQueue(event1Min,false);
    }

    /**
     * Clears collected exposures because positions now refer to the new list; the blur entry is
     * kept at index 0 so selectColor's default still points at it.
     */
    public void setOnlineColor(List<VideoCanvasPattern> canvasList) {
        if (this.exposedColors != null) {
            this.exposedColors.clear();
        }

        List<VideoCanvasBean> colors = new ArrayList<>();
        colors.add(new VideoCanvasBean(null, R.drawable.ic_editor_canvas_blur, true));
        for (VideoCanvasPattern data : canvasList) {
            colors.add(new FixedSize(data.getColor(),data.getCanvasId()));
        }
        colorAdapter.setColors(colors);
    }

    /**
     * Default ids count up from -21, so three resource colors get -21, -20 and -19; an unreadable
     * color reads as 0.
     */
    public List<VideoCanvasBean> getColors(Context context) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.editor_video_canvas_init_color);
        int length = colors.length();
        int itemId = -21;
        List<VideoCanvasBean> data = new ArrayList<>();
        data.add(new VideoCanvasBean(null, R.drawable.ic_editor_canvas_blur, true));
        for (int i = 0; i < length; i++) {
            int color = colors.getColor(i, 0);
            data.add(new FixedSize(color, itemId++));
        }
        // Returns the TypedArray once every color has been read.
        colors.recycle();
        return data;
    }

    public interface ColorFilter {
        boolean isSelectable(VideoCanvasBean item);
    }
    /**
     * A final check first catches items visible right now; the list then goes out as JSON in one
     * event and is dropped, so the next exposure starts a fresh list.
     */
    public void reportExposure() {
        if (exposureHelper != null) {
            exposureHelper.checkExposure(this);
        }
        if (exposedColors != null) {
            // create data report
            Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100216);
            event1Min.extra = JsonUtils.toJson(exposedColors);
            StatisticsManager.getInstance().sendOrQueue(event1Min, false);
            exposedColors.clear();
            exposedColors = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    /**
     * retryCount drops by one per check; started at 100 by initExposure, it allows up to 100
     * checks 50 ms apart, about five seconds, and stops early once anything is exposed or the view
     * is hidden.
     */
    private void checkExposure(int retryCount) {
        //当前 view 是隐藏的，或者不能曝光回调直接返回
        if (getVisibility() != VISIBLE || exposureHelper == null) {
            return;
        }
        exposureHelper.checkExposure(this);
        //没有小孩被曝光重并且检测不足100次就递归
        if (exposedColors == null || exposedColors.isEmpty()) {
            postExposureCheck(--retryCount);
        }
    }

    private void postExposureCheck(int retryCount) {
        //检测100次就停止检测,invisible 也停止检测
        if (retryCount <= 0) {
            return;
        }
        // The lambda captures the current count, so each posted check carries its own remaining
        // budget.
        postDelayed(() -> checkExposure(retryCount), 50);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            initExposure();
        } else {
            reportExposure();
        }
    }

    /**
     * Called by the exposure listener with an adapter position; positions with no item are
     * ignored.
     */
    private void addExposedColor(int pos, View childAt) {
        if (colorAdapter == null) {
            return;
        }
        VideoCanvasBean item = colorAdapter.getItem(pos);
        if (item == null) {
            return;
        }

        CameraEffectTypeId typeId = new CameraEffectTypeId();
        if(item.getCanvasId() == -1) {
            typeId.item_id = "Blur_id";
        } else {
            typeId.item_id = item.getCanvasId()+"";
        }
        typeId.item_type = "t_canvas_color";

        if (exposedColors == null) {
            exposedColors = new ArrayList<>();
        }

        // The scan keeps each id and type pair in the list only once until the list is reported.
        for (CameraEffectTypeId exposedColor : exposedColors) {
            if (TextUtils.equals(exposedColor.item_id, typeId.item_id)
                    && TextUtils.equals(exposedColor.item_type, typeId.item_type)) {
                return;
            }
        }
        exposedColors.add(typeId);
    }

    public static final class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> implements GestureItemTouchListener.ItemProvider<VideoCanvasBean> {

        private List<VideoCanvasBean> colors = new ArrayList<>();
        @Override
        public int[] getChildIds(VideoCanvasBean item) {
            return new int[]{R.id.color_frame1, 2131362145};
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            if (position >= getItemCount()) {
                return;
            }
            holder.bindColor(colors.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            VideoCanvasBean videoCanvasBean = getItem(position);
            if (videoCanvasBean != null && videoCanvasBean.isBlurCanvas()) {
                return 12;
            }
            return 11;
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 11) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canvas_color, parent, false);
                return new ColorViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canvas_transition, parent, false);
                return new ImageTransitionViewHolder(view);
            }
        }

        public void setColors(List<VideoCanvasBean> colors) {
            this.colors.clear();
            this.colors.addAll(colors);
            notifyDataSetChanged();
        }

        @Nullable
        public VideoCanvasBean getItem(int pos) {
            if (colors == null) {
                return null;
            } else if (pos < 0 || pos > colors.size()) {
                return null;
            }
            try {
                return colors.get(pos);
            }catch (IndexOutOfBoundsException e){
                // pos == size is let through above; treat it as no item
            }
            return null;
        }

        /**
         * Compares only getColor and returns the first matching index, or -1 if none matches.
         */
        public int indexOfColor(int color) {
            if (colors == null) {
                return -1;
            }
            int index = -1;
            for (VideoCanvasBean bean : colors) {
                index++;
                if (color == bean.getColor()) {
                    return index;
                }
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }
    }

    public static class ImageTransitionViewHolder extends ColorViewHolder {

        /**
         * Assigned inside findViews during the super constructor; having no initializer, the field
         * keeps that value afterwards.
         */
        ImageView thumbImage;

        public ImageTransitionViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Overriding findViews leaves the base colorView null for blur items, and bindColor here
         * never calls setFillColor.
         */
        @Override
        void findViews(@NonNull View itemView) {
            borderView = itemView.findViewById(R.id.border_view);
            thumbImage = itemView.findViewById(R.id.color_frame1);
        }

        @Override
        void bindColor(VideoCanvasBean bean) {
            LogUtils.errorWithTag(TAG, "bindTransition selected " + bean.enabled);
            if (bean.enabled) {
                showBorder();
            } else {
                hideBorder();
            }
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        private CanvasColorView colorView;
        View borderView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            findViews(itemView);
        }

        void findViews(@NonNull View itemView) {
            borderView = itemView.findViewById(R.id.border_view);
            colorView = itemView.findViewById(R.id.color_frame1);
            // The swatch's own border is turned off; selection is shown by borderView instead.
            colorView.setDrawBorder(false);
        }

        void bindColor(VideoCanvasBean bean) {
            LogUtils.errorWithTag(TAG, "bindTransition selected " + bean.enabled);
            if (bean.enabled) {
                showBorder();
            } else {
                hideBorder();
            }
            colorView.setFillColor(bean.getColor());
        }

        void showBorder() {
            if (borderView != null && borderView.getVisibility() != VISIBLE) {
                borderView.setVisibility(VISIBLE);
            }
        }

        void hideBorder() {
            if (borderView != null) {
                // GONE rather than INVISIBLE, so an unselected border takes no space in the item.
                borderView.setVisibility(GONE);
            }
        }
    }
}
