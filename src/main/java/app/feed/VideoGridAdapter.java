/*
 * Shows AfVideoInfo entries in a three-across grid of rounded cards with a cover image and like
 * count. It keeps a parallel list of video ids, in list order, for the player. The constructor and
 * setVideos both fill that list and register the videos with CacheManager. Tapping a cover starts
 * NewPlayVideoListActivity with the tapped item and the full id list, unless the item's vid is
 * rejected first.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.net.R;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.CommonUtils;
import app.dialog3.RoundedOutlineProvider;
import app.util2.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoViewHolder> {
    private List<AfVideoInfo> videos;
    /**
     * These ids follow the order of videos and are rebuilt whenever setVideos replaces the list.
     * The full list goes to the player on each tap.
     */
    private ArrayList<String> videoIds = new ArrayList<>();
    /**
     * This array, from getDefaultColorArray, supplies the background colour each cover shows,
     * chosen by position.
     */
    private int[] columnWidths;
    /**
     * The constructor loops over videos straight away, so the list must not be null here, even
     * though setVideos accepts null.
     */
    VideoGridAdapter(List<AfVideoInfo> videos, Context context) {
        this.videos = videos;
        columnWidths=CommonUtils.getDefaultColorArray(context);

        for (AfVideoInfo video : videos) {
            videoIds.add(video.vid);
        }
        CacheManager.getInstance().cacheVideos(videos);
    }

    /**
     * Cycles through the array by position: with 5 entries, position 7 uses entry 7 % 5 = 2. With
     * no array the result is 0.
     */
    private int colorForPosition(int position) {
        if (columnWidths != null) {
            return columnWidths[position % columnWidths.length];
        }
        return 0;
    }

    private void openVideo(AfVideoInfo info,View view) {
        // A tap does nothing when vid is empty or equals "0", "1" or "2".
        if(TextUtils.isEmpty(info.vid) || AndroidUtils.isOneOf(info.vid,"0","1","2") )   {
            return;
        }
        NewPlayVideoListActivity.Companion.startWithLoadMore(view.getContext(),info, videoIds,"catagroy_video_source",false);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        AfVideoInfo info=videos.get(position);
        holder.itemView.setTag(info);

        // Three cards share the screen width left after 62dp is taken off. For example, on a
        // 1080px screen at density 3, 62dp is 186px, so each card is (1080 - 186) / 3 = 298px wide
        // and 138dp, or 414px, tall.
        int width = (AndroidUtils.getScreenWidth(holder.itemView.getContext()) - AndroidUtils.dpToPxInt(holder.itemView.getContext(), 62)) / 3;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width,  AndroidUtils.dpToPxInt(holder.itemView.getContext(), 138));
        holder.cardContainer.setLayoutParams(layoutParams);
        // The position colour is set before the cover loads. When img_url is empty, no load is
        // started.
        holder.coverImage.setBackgroundColor(colorForPosition(position));
        if(!TextUtils.isEmpty(info.img_url)) {
            GlideUtil.loadCover(holder.coverImage, info.img_url, 0, null);
        }
        holder.likeCountText.setText(CommonUtils.formatCount(info.likecount));
        holder.coverImage.setOnClickListener(view -> {
            openVideo(info,view);
        });
    }

    @Override
    public VideoGridAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.default_avatar_layout5, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Replaces the list reference and rebuilds the id list, caching each video one by one. A null
     * list leaves the ids empty and gives zero rows.
     */
    public void setVideos(List<AfVideoInfo> videos){
        this.videos = videos;
        videoIds.clear();
        if(this.videos !=null){
            for (AfVideoInfo video :
                    this.videos) {
                CacheManager.getInstance().cacheVideo(video);
                videoIds.add(video.vid);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public List<AfVideoInfo> getVideos() {
        return videos;

    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        private View cardContainer;
        private ImageView coverImage;
        private TextView likeCountText;

        VideoViewHolder(View itemView) {

            super(itemView);
            cardContainer = itemView.findViewById(R.id.profile_video_view);
            coverImage = itemView.findViewById(R.id.iv_cover);
            likeCountText = itemView.findViewById(R.id.video_like_count);
            int radius = AndroidUtils.dpToPxInt(itemView.getContext(), 5);
            // The rounded outline has a 5dp radius, and clipping to the outline cuts the card's
            // content to those corners.
            itemView.setOutlineProvider(new RoundedOutlineProvider(radius));
            itemView.setClipToOutline(true);
        }
    }
}
