/*
 * Backs a media grid whose optional first row is a header, so adapter positions equal list indexes
 * plus one when hasHeader is set. The adapter tracks one selected adapter position and redraws the
 * old and new rows on each change. Row clicks go through an optional ClickInterceptor before
 * selecting. A tap on a row's toggle view goes to the OnItemClickListener with the adapter
 * position.
 */
package com.talriza.chat.camera.recorder.common.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import java.util.List;

import app.util2.AndroidUtils;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<MediaInfo> items;
    /**
     * An adapter position rather than a list index; it becomes -1 when selectById finds no match.
     */
    private int selectedIndex = 0;

    private boolean hasHeader;
    private ClickInterceptor clickInterceptor;
    private int pendingPosition;
    private ThumbnailGenerator thumbnailGenerator;
    private OnItemClickListener itemClickListener;
    public interface ClickInterceptor {
        boolean intercept(MediaAdapter mediaAdapter, int position);
    }
    public interface OnItemClickListener {
        public boolean onItemClick(MediaAdapter mediaAdapter, int position);
    }
    public MediaAdapter(ThumbnailGenerator thumbnailGenerator, boolean hasHeader) {
        this.thumbnailGenerator = thumbnailGenerator;
        this.hasHeader = hasHeader;
    }

    /**
     * Notifies both rows so the new one draws as selected and the old one as plain.
     */
    private void updateSelection(int position) {
        if (selectedIndex == position) {
            return;
        }
        int pre = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(pre);
    }

    /**
     * items is read here without a null check, so setItems must run before the list is laid out.
     */
    @Override
    public int getItemCount() {
        if (hasHeader) {
            return items.size() + 1;
        }
        return items.size();
    }

    public int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }
    /**
     * In header mode, position 0 returns null. Otherwise the list index is the position minus one
     * when there is a header, or the position itself.
     */
    public MediaInfo getItem(int position){
        if(getItemViewType(position) == 0){
            return null;
        }else if(getItemViewType(position) == 1){
            if (hasHeader) {
                return items.get(position - 1);
            } else {
                return items.get(position);
            }
        }else{
            return items.get(position);
        }

    }
    /**
     * Returns the adapter position; for example, with a header, an id at list index 2 selects
     * position 3. An unknown id gives -1, which leaves no row drawn as selected.
     */
    public int selectById(int id) {
        int position = indexOfId(id);
        if (hasHeader && position >= 0) {
            position++;
        }
        updateSelection(position);
        return position;
    }

    public void setItems(List<MediaInfo> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are also MediaViewHolder instances, bound with a null item, because
        // onCreateViewHolder ignores viewType.
        boolean selected = selectedIndex == position;
        ((MediaViewHolder)holder).bind(getItem(position), selected);
    }

    @Override
    public void onClick(View v) {
        // Relies on the item view's tag holding its view holder.
        RecyclerView.ViewHolder mediaHolder = (RecyclerView.ViewHolder)v.getTag();
        int position = mediaHolder.getAdapterPosition();
        // Without an interceptor, every click selects. With one, selection needs isRepeatedClick
        // to return true or the interceptor to agree, and the interceptor is not called when the
        // first check is true.
        if (null == clickInterceptor) {
            updateSelection(position);
        } else if(AndroidUtils.isRepeatedClick(v,200) ||
                clickInterceptor.intercept(this, position)) {
            updateSelection(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = new MediaViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.image_select_item, parent, false),
                thumbnailGenerator);
        holder.itemView.setOnClickListener(this);
        holder.itemView.findViewById(R.id.toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null){
                    // The position is read at click time, so it stays correct after rows move.
                    final int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(MediaAdapter.this,
                            position);

                }

            }
        });
        return holder;
    }
    /**
     * A null item looks up id -1.
     */
    public int selectItem(MediaInfo item) {
        return selectById(item == null ? -1 : item.id);
    }

    public void setClickInterceptor(ClickInterceptor clickInterceptor) {
        this.clickInterceptor = clickInterceptor;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stores position in pendingPosition, but uses type as the adapter position both for the item
     * to update and for the redraw.
     */
    public void updateSelectInfo(int position, int type, ImageSelectInfo imageSelectInfo){
        pendingPosition = position;
        MediaInfo m = getItem(type);
        if(m != null){
            m.selected = imageSelectInfo.selected;
        }
        notifyItemChanged(type);

    }

    /**
     * 0 marks the header row and 1 marks every other row.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return 0;
        }
        return 1;
    }
}
