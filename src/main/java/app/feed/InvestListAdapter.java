/*
 * Shows AfInvestInfo entries as rows inflated from music_layout_a, each title optionally
 * highlighted with the current search keyword. Callers add entries through appendItems, which also
 * records the keyword that later binds use, and can empty the list with clear; both redraw every
 * row. Each row stores its bound item as its view tag. The throttled click handler made for each
 * row reads that tag and passes the item to the listener set through setOnItemClickListener.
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
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.utils.CommonUtils;

import java.util.List;

public class InvestListAdapter extends BaseListAdapter<ItemViewHolder, List<AfMusicColletInfo>, ViewActionListener> {

    /**
     * The list is held by reference and changed in place by clear and appendItems; when it is null
     * the adapter reports zero rows and those two methods do nothing.
     */
    private List<AfInvestInfo> items;
    private ViewActionListener listener;
    private String keyword;
    /**
     * This lifecycle is handed to every row's ThrottledClickListener.
     */
    private final Lifecycle lifecycle;
    public InvestListAdapter(List<AfInvestInfo> items, Context context, Lifecycle lifecycle) {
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
        AfInvestInfo item = items.get(position);
        // The click handler made in onCreateViewHolder passes this tag to the listener, so a
        // recycled row reports the item it currently shows.
        holder.itemView.setTag(item);
        if(!TextUtils.isEmpty(keyword)){
            CommonUtils.highlightKeyword(holder.titleText,item.invest_title,keyword);
        }else{
            holder.titleText.setText(item.invest_title);
        }
        holder.musicIcon.setImageResource(R.drawable.v2_topic);
        GlideUtil.load(holder.coverImage, item.music_cover_url,R.drawable.v2_lyq_2263_video_cover_default);

        // CommonUtils.formatCount turns the raw view_num into the count text shown on the row.
        String views = CommonUtils.formatCount(item.view_num);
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
     * The keyword replaces the previous one for every row, including rows added earlier, because
     * notifyDataSetChanged rebinds them all. A null or empty keyword is stored as an empty string,
     * which turns highlighting off. The raw cast lets any element type through without a check.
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
