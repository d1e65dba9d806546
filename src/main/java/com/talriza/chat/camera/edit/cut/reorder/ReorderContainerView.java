package com.talriza.chat.camera.edit.cut.reorder;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.edit.cut.SelectableThumbClipView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import clip.ThumbClipHolder;
import reorder.ReorderListener;

/**
 * The clip reorder strip of the edit dock (VideoEditDockFragment): while a clip is being moved the
 * dock hides the video track and shows this row of square clip tiles ({@link SelectableThumbClipView}
 * in {@link ThumbClipHolder}s) instead. scrollToTarget puts the long-pressed clip under the finger,
 * startDrag lifts it; from then on the touch stream (handed over by the timeline's ScaleScrollLayout)
 * moves the lifted tile, the tile under the finger is marked as the drop target, and lifting the
 * finger reports the clip and its target index to the {@link ReorderListener}.
 */
public class ReorderContainerView extends FrameLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final List<ClipEditInfo> clips = new ArrayList<>();
    private ReorderListener reorderListener;

    private int dragIndex = -1;
    private int targetIndex = -1;
    private float dragStartRawX = Float.NaN;

    public ReorderContainerView(Context context) {
        super(context);
    }

    public ReorderContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReorderContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Builds the tile row; called once after inflation. */
    public void initView() {
        if (recyclerView != null) {
            return;
        }
        recyclerView = new RecyclerView(getContext());
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setAdapter(new TileAdapter());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setReorderListener(ReorderListener reorderListener) {
        this.reorderListener = reorderListener;
    }

    public void setupVideoTracks(List<ClipEditInfo> clipList) {
        initView();
        clips.clear();
        if (clipList != null) {
            clips.addAll(clipList);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Scrolls the row so that the clip with this uuid sits under target (x in screen-relative
     * pixels of the timeline, as the long press reported it). Returns the clip's index, -1 when
     * no clip has the uuid.
     */
    public int scrollToTarget(String uuid, Point target) {
        initView();
        int index = indexOf(uuid);
        if (index < 0) {
            return -1;
        }
        int itemWidth = getItemWidth();
        int x = target == null ? 0 : target.x;
        layoutManager.scrollToPositionWithOffset(index, Math.max(0, x - itemWidth / 2));
        targetIndex = index;
        recyclerView.getAdapter().notifyDataSetChanged();
        return index;
    }

    /** Lifts the tile at index; the following touch moves decide where it is dropped. */
    public void startDrag(int index) {
        if (index < 0 || index >= clips.size()) {
            return;
        }
        dragIndex = index;
        targetIndex = index;
        dragStartRawX = Float.NaN;
        View tile = layoutManager.findViewByPosition(index);
        if (tile != null) {
            tile.setTranslationZ(8f);
            tile.setScaleX(1.1f);
            tile.setScaleY(1.1f);
        }
    }

    private int indexOf(String uuid) {
        for (int i = 0; i < clips.size(); i++) {
            if (Objects.equals(clips.get(i).getUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    private int getItemWidth() {
        View first = recyclerView.getChildAt(0);
        if (first != null && first.getWidth() > 0) {
            return first.getWidth();
        }
        return getResources().getDimensionPixelSize(com.talriza.chat.R.dimen.edit_video_item_width);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragIndex < 0) {
            return super.dispatchTouchEvent(ev);
        }
        View tile = layoutManager.findViewByPosition(dragIndex);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(dragStartRawX)) {
                    dragStartRawX = ev.getRawX();
                }
                if (tile != null) {
                    tile.setTranslationX(ev.getRawX() - dragStartRawX);
                }
                int hit = findIndexAtRawX(ev.getRawX());
                if (hit >= 0 && hit != targetIndex) {
                    targetIndex = hit;
                    recyclerView.getAdapter().notifyItemRangeChanged(0, clips.size());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tile != null) {
                    tile.setTranslationX(0f);
                    tile.setTranslationZ(0f);
                    tile.setScaleX(1f);
                    tile.setScaleY(1f);
                }
                String uuid = clips.get(dragIndex).getUuid();
                int drop = targetIndex < 0 ? dragIndex : targetIndex;
                dragIndex = -1;
                targetIndex = -1;
                recyclerView.getAdapter().notifyDataSetChanged();
                if (reorderListener != null) {
                    reorderListener.onExitReorder(uuid, drop);
                }
                return true;
            default:
                return true;
        }
    }

    /** Index of the tile under the screen x, the lifted one at its own slot; -1 when none is there. */
    private int findIndexAtRawX(float rawX) {
        int[] location = new int[2];
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (position == dragIndex) {
                recyclerView.getLocationOnScreen(location);
                location[0] += child.getLeft();
            } else {
                child.getLocationOnScreen(location);
            }
            if (rawX >= location[0] && rawX < location[0] + child.getWidth()) {
                return position;
            }
        }
        return -1;
    }

    private final class TileAdapter extends RecyclerView.Adapter<ThumbClipHolder> {

        @NonNull
        @Override
        public ThumbClipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SelectableThumbClipView view = new SelectableThumbClipView(parent.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(com.talriza.chat.R.dimen.track_gab);
            lp.setMargins(margin / 2, 0, margin / 2, 0);
            view.setLayoutParams(lp);
            return new ThumbClipHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbClipHolder holder, int position) {
            ClipEditInfo clip = clips.get(position);
            holder.getThumbView().setClipUrl(clip.getId(), clip, clip.getTrimIn());
            holder.itemView.setSelected(position == targetIndex && dragIndex >= 0 && position != dragIndex
                    || position == dragIndex);
        }

        @Override
        public int getItemCount() {
            return clips.size();
        }
    }
}
