/*
 * Shows AfMusicColletInfo entries as rows inflated from music_layout_a, each title optionally
 * highlighted with the current search keyword. appendItems adds entries and sets the keyword for
 * all rows, and clear empties the list; both redraw everything. Binding puts the item in the row's
 * tag, and the throttled click handler created with each row passes that tag to the listener set
 * through setOnItemClickListener.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import cn.BaseListAdapter;
import app.editor.callback.ViewActionListener;
import com.talriza.chat.net.R;
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.CommonUtils;

import java.util.List;

public class MusicListAdapter extends BaseListAdapter<ItemViewHolder, List<AfMusicColletInfo>,ViewActionListener> {

    /**
     * This is the caller's list, changed in place; a null list gives zero rows and makes clear and
     * appendItems do nothing.
     */
    private List<AfMusicColletInfo> items;
    private ViewActionListener listener;
    private String keyword;
    private final Lifecycle lifecycle;
    public MusicListAdapter(List<AfMusicColletInfo> items, Context context, Lifecycle lifecycle) {
        this.items = items;
        this.lifecycle = lifecycle;
    }
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void clear(){
        if (items !=null){
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position){
        AfMusicColletInfo item = items.get(position);
        // The row's click handler reads this tag, so clicks always report the item most recently
        // bound to the row.
        holder.itemView.setTag(item);
        if(!TextUtils.isEmpty(keyword)){
            CommonUtils.highlightKeyword(holder.titleText,item.title,keyword);
        }else{
            holder.titleText.setText(item.title);
        }
        // playIcon is shown only when the item has a logo URL. The else branch hides it explicitly
        // so a recycled row does not keep the icon from its previous item.
        if(!TextUtils.isEmpty(item.logo_url)) {
            GlideUtil.loadMusic(holder.playIcon, item.logo_url, 0);
            holder.playIcon.setVisibility(View.VISIBLE);
        }else{
            holder.playIcon.setVisibility(View.GONE);
        }
        holder.musicIcon.setImageResource(R.drawable.v2_music);
        // The default cover drawable is passed to GlideUtil.load together with picture_url.
        GlideUtil.load(holder.coverImage, item.picture_url, R.drawable.v2_lyq_2263_video_cover_default);

        // Rows here take their count from music_view_num and format it with
        // CommonUtils.formatCount.
        String views = CommonUtils.formatCount(item.music_view_num);
        holder.viewsText.setText(views);

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.music_layout_a, parent, false);
        view.setOnClickListener(new ThrottledClickListener(lifecycle) {
            @Override
            protected void onThrottledClick(View v) {
                if (listener != null) {
                    listener.onViewAction(v, v.getTag());
                }
            }
        });
        return new ItemViewHolder(view);
    }

    /**
     * The new keyword applies to every row after the full refresh, and null or empty becomes an
     * empty string, which turns highlighting off. The cast to a raw List means the element types
     * are not checked.
     */
    public void appendItems(List<?> newItems, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        } else {
            this.keyword = "";
        }
        if (items != null) {
            items.addAll((List) newItems);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(ViewActionListener listener) {
        this.listener = listener;
    }

}
