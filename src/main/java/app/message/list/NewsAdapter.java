package app.message.list;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.recycler.GestureItemTouchListener;

import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Append-only news list. Official news and tutorial items no newer than the stored last-read time
 * lose their title marker.
 */
public class NewsAdapter<T extends NewsInfo> extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder>
        implements GestureItemTouchListener.ItemProvider<T> {
    private List<T> items = new ArrayList<>();
    /**
     * Every item reports the same single child id to the gesture touch listener.
     */
    private int[] layoutIds = new int[]{R.id.news_root_layout};
    private boolean hasMore = true;

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        FrameLayout videoContainer;
        ImageView videoThumb;
        FrameLayout imageContainer;
        ImageView imageView;
        TextView descriptionView;
        View overlayView;
        RelativeLayout bottomBar;
        TextView timeView;
        View activityBadge;

        public NewsViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.news_time);
            titleView = itemView.findViewById(R.id.news_title);
            videoContainer = itemView.findViewById(R.id.media_container);
            videoThumb = itemView.findViewById(R.id.cover_view);
            imageContainer = itemView.findViewById(R.id.news_image_container);
            imageView = itemView.findViewById(R.id.news_image_view);
            descriptionView = itemView.findViewById(R.id.news_description);
            overlayView = itemView.findViewById(R.id.video_overlay);
            bottomBar = itemView.findViewById(R.id.bottom_bar);
            activityBadge = itemView.findViewById(R.id.activity_badge);
        }

        /**
         * A null item is logged and leaves the holder showing whatever it displayed before.
         */
        public void bind(NewsInfo data) {
            if (data == null) {
                Log.e("NewsAdapter", "data is none");
                return;
            }

            titleView.setText(data.getTitle());
            descriptionView.setText(data.getDescription());
            timeView.setText(data.getCreateTime(false));
            // Only "web_activity" links show the activity badge.
            int visibility = TextUtils.equals(data.getTypeByLink(), "web_activity") ? View.VISIBLE : View.GONE;
            activityBadge.setVisibility(visibility);

            // 1: official news, 2: tutorial; items not newer than the last read time lose their marker
            if (data.official_news_type == 1) {
                // The marker is only cleared here, never set, so its presence comes from the
                // inflated layout.
                if (data.getCreateTime() <= lastOfficialNewsTime) {
                    titleView.setCompoundDrawables(null, null, null, null);
                }
            } else if (data.official_news_type == 2) {
                if (data.getCreateTime() <= lastTutorialTime) {
                    titleView.setCompoundDrawables(null, null, null, null);
                }
            }

            // "web_text" hides all media. "web" with a video id shows the video cover. Any other
            // item with a picture shows the image. Otherwise only the overlay and bottom bar show.
            if (TextUtils.equals(data.getTypeByLink(), "web_text")) {
                overlayView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);

            } else if (TextUtils.equals(data.getTypeByLink(), "web") && !TextUtils.isEmpty(data.videoId)) {
                overlayView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.VISIBLE);

                GlideUtil.load(videoThumb, data.picture_url);
                imageContainer.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(data.picture_url)) {
                overlayView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.VISIBLE);

                GlideUtil.load(imageView, data.picture_url);

                videoContainer.setVisibility(View.GONE);
            } else {
                overlayView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
            }
            // Stores the bound item on the view so it can be read back from the view.
            itemView.setTag(data);
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vn_news, parent, false);
        return new NewsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        // Guards against a stale position beyond the list; the holder keeps its old content.
        if (position >= items.size()) {
            Log.e("NewsAdapter", "position is great than data size");
            return;
        }

        T item = getItem(position);
        holder.bind(item);
    }

    /**
     * Last-read times are reloaded before adding so binding uses current values. A null collection
     * adds nothing, and every row is rebound afterwards.
     */
    public void appendItems(Collection<T> newItems) {
        if (newItems == null) {
            return;
        }
        loadLastReadTimes();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
    public T getLastItem() {
        if (isListEmpty()) return null;
        return items.get(items.size() - 1);
    }

    /**
     * Static because the static holder class reads them during bind; all adapter instances share
     * them.
     */
    public static long lastOfficialNewsTime;
    public static long lastTutorialTime;

    /**
     * Missing keys read as 0, so then only items with a create time of 0 or less lose their
     * marker.
     */
    public void loadLastReadTimes() {
        lastOfficialNewsTime = AppPreferences.getInstance().getLong("last_official_news_time", 0L);
        lastTutorialTime = AppPreferences.getInstance().getLong("last_tutorial_time", 0L);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The id is the position; the shown methods only append, so existing positions do not shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An out-of-range position returns null instead of throwing; bind logs it and returns early.
     */
    @Override
    public T getItem(int position) {
        try {
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public int[] getChildIds(T data) {
        return layoutIds;
    }


    public boolean getHasMore() {
        return hasMore;
    }

    public boolean isListEmpty() {
        return items == null || items.isEmpty();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
