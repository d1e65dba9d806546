/*
 * Supplies the horizontal video row inside a user card. The items are the user's videos in order,
 * plus one trailing more tile, created as a MoreVideosViewHolder, while showingMore is set. Every
 * bind passes the same listener and user id together with a freshly built list of non-draft video
 * ids. setVideos, showMore and hideMore each refresh the whole row.
 */
package app.recommend.cards;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.following3.FollowingViewModel;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.net.R;
import com.talriza.chat.recommend.following.bean.UserVideosBean;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoRowAdapter extends RecyclerView.Adapter<VideoViewHolder> {
    private List<UserVideosBean> videos;
    private boolean showingMore;
    private final FollowingViewModel listener;
    private String userId;

    public VideoRowAdapter(List<UserVideosBean> videos, FollowingViewModel listener, String userId) {
        this.videos = videos;
        this.listener = listener;
        this.userId = userId;
    }

    /**
     * Returns null outside the list, which is the case for the more tile at position size.
     */
    private UserVideosBean getVideo(int position) {
        final int size = videos == null ? 0 : videos.size();
        return position < 0 || position >= size
                ? null : videos.get(position);
    }

    /**
     * Rebuilt on each bind: skips drafts, collects the ids of the remaining videos in order and
     * also hands each of those videos to CacheManager. It needs a non-null list, which holds
     * because a null list yields no items to bind.
     */
    private ArrayList<String> getVideoIds() {
        ArrayList<String> videoIds = new ArrayList<>();
        for (AfVideoInfo infoBean : videos) {
            if (infoBean.isDraftVideo()) {
                continue;
            }
            videoIds.add(infoBean.vid);
            CacheManager.getInstance().cacheVideo(infoBean);
        }
        return videoIds;
    }

    public void showMore() {
        showingMore = true;
        notifyDataSetChanged();
    }

    public void hideMore() {
        showingMore = false;
        notifyDataSetChanged();
    }

    public void setVideos(List<UserVideosBean> videos, String userId) {
        this.videos = videos;
        this.userId = userId;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 3 videos and showingMore set there are 4 items, the last being the more tile; a
        // null list gives 0 even while showingMore is set.
        return videos == null ? 0 : videos.size() + (showingMore ? 1 : 0);
    }

    // 1: trailing "more" item, 2: regular video item
    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the more tile, so with 3 videos position 3 is type 1 and
        // positions 0 to 2 are type 2.
        if (showingMore && position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        holder.bind(getVideo(position), listener, userId, getVideoIds(), position);
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VideoViewHolder holder = null;
        if (viewType == 1) {
            holder = new MoreVideosViewHolder(LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.item_video_more, parent, false), parent.getContext());
        } else {
            holder = new VideoViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video, parent, false), parent.getContext());
        }
        return holder;
    }
}
