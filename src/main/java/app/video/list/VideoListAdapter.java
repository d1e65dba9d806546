/*
 * Binds a mutable list of video entries to grid cells, with a cover image, like and view counts,
 * and a badge chosen by the list type. On person-video pages it also shows a pinned flag, a secret
 * icon and a long-click hook. A blank placeholder entry can be pushed to the front to stand for an
 * upload in progress. It shows the latest upload draft's picture, is recognised by isPinnedVideo,
 * is left out of the id list passed to the player, and opens the upload screen when tapped. On the
 * main-tab person page, one shared pin-to-top hint view is attached to the fourth real cell until
 * a stored preference marks the hint as shown. Tapping any other cover stops playback in the host
 * activity, reports a statistics event and starts the player screen with the ids of the list and
 * the adapter's settings.
 */
package app.video.list;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.person.draft.VideoUploadActivity;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.FlagView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ClickGuard;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    /**
     * When null, taps go through without the fast-click check.
     */
    private ClickGuard clickInterceptor;
    private Context context;
    private boolean fromDuet = false;
    private boolean fromMe = false;
    private boolean fromMusic = false;
    private String fromActivity = "";
    private boolean hasMore = true;
    private OnItemLongClickListener longClickListener;
    private boolean noHighlight = false;
    /**
     * The one placeholder instance that togglePinPlaceholder inserts at index 0. It stays null
     * until the placeholder is first shown, and while it is null no entry counts as pinned.
     */
    private AfVideoInfo pinnedVideo = null;
    /**
     * The single lazily inflated hint view, shared by all cells. It may be attached to at most one
     * cell container at a time.
     */
    private View pinView;
    /**
     * Vid of the entry that gets the hot or new badge when the type is 1 or 2. The empty default
     * matches no entry with a non-empty vid.
     */
    private String selectedVid = "";
    private String source;
    private String userId = "";
    private List<AfVideoInfo> videos = new ArrayList<>();
    /**
     * Selects the badge rule in onBindViewHolder and the statistics branch in the click handler.
     * It is also passed to the player. With the default of -1, no badge is set.
     */
    private int type = -1;
    /**
     * Used as a set of vids, with each key mapped to itself. appendVideos and replaceVideos fill
     * it, while clear, clearKeepPinned and resetVideos empty it.
     */
    Map<String, String> videoIds = new HashMap<>();
    private String activityId = "";

    public interface OnItemLongClickListener {
        void onItemLongClick(AfVideoInfo videoInfo, int position);
    }

    /**
     * The draft overlay, badge image and count badge each start as ViewStubs. They are inflated
     * only the first time they must be shown, and their fields stay null until then.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView badgeImage;
        LinearLayout countLayout;
        TextView countText;
        RelativeLayout draftLayout;
        View container;
        MyImageView cover;
        FlagView flag;
        RelativeLayout infoLayout;
        TextView likeCount;
        ImageView secretIcon;
        TextView viewCount;

        public VideoViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.container);
            this.cover = (MyImageView) view.findViewById(R.id.iv_cover);
            this.likeCount = (TextView) view.findViewById(R.id.tv_like_count);
            this.viewCount = (TextView) view.findViewById(R.id.tv_view_count);
            this.infoLayout = (RelativeLayout) view.findViewById(R.id.rl_info_container);
            this.flag = (FlagView) view.findViewById(R.id.fv_flag);
            this.secretIcon = (ImageView) view.findViewById(R.id.iv_secret_icon);
        }

        void updateDraftState(boolean isDraft) {
            // A ViewStub can be inflated only once, and afterwards it is gone from the hierarchy.
            // The null check on draftLayout keeps a rebound cell from looking the stub up again.
            if (isDraft && this.draftLayout == null) {
                ((ViewStub) this.itemView.findViewById(R.id.vs_draft_container)).inflate();
                this.draftLayout = (RelativeLayout) this.itemView.findViewById(R.id.rl_draft_container);
            }
            // Example: with isDraft true, the overlay becomes visible and the info row becomes
            // GONE. With isDraft false and no overlay ever inflated, nothing is inflated and only
            // the info row is made visible.
            RelativeLayout relativeLayout = this.draftLayout;
            int infoVisibility = View.GONE;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(isDraft ? View.VISIBLE : View.GONE);
            }
            RelativeLayout relativeLayout2 = this.infoLayout;
            if (relativeLayout2 != null) {
                if (!isDraft) {
                    infoVisibility = View.VISIBLE;
                }
                relativeLayout2.setVisibility(infoVisibility);
            }
        }

        void setBadge(int resId, boolean visible) {
            // A request to hide the badge never inflates the stub, so cells that never had a badge
            // carry no badge view.
            if (visible && this.badgeImage == null) {
                ((ViewStub) this.itemView.findViewById(R.id.vs_video_badge_container)).inflate();
                this.badgeImage = (ImageView) this.itemView.findViewById(R.id.iv_badge_image);
            }
            ImageView imageView = this.badgeImage;
            if (imageView != null) {
                if (visible) {
                    imageView.setVisibility(View.VISIBLE);
                    this.badgeImage.setImageResource(resId);
                    return;
                }
                imageView.setVisibility(View.GONE);
            }
        }

        void setCountMode(int count, boolean countMode) {
            // Count mode and the like and view counts exclude each other: showing the count badge
            // hides both counts, and hiding it shows them again. If the stub was never inflated,
            // the counts are left as they are.
            if (countMode && this.countLayout == null) {
                ((ViewStub) this.itemView.findViewById(R.id.vs_count_badge_container)).inflate();
                this.countLayout = (LinearLayout) this.itemView.findViewById(R.id.ll_count_badge_container);
                this.countText = (TextView) this.itemView.findViewById(R.id.tv_count_badge_text);
            }
            LinearLayout linearLayout = this.countLayout;
            if (linearLayout != null) {
                if (countMode) {
                    linearLayout.setVisibility(View.VISIBLE);
                    this.countText.setText(String.valueOf(count));
                    this.likeCount.setVisibility(View.GONE);
                    this.viewCount.setVisibility(View.GONE);
                    return;
                }
                linearLayout.setVisibility(View.GONE);
                this.likeCount.setVisibility(View.VISIBLE);
                this.viewCount.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Background colours for covers while they load, picked by position in a cycle of six.
     */
    private static int[] placeholderColors = {R.color.random_col_1, R.color.random_col_2, R.color.random_col_3, R.color.random_col_4, R.color.random_col_5, R.color.random_col_6};

    public VideoListAdapter(Context context, String source, ClickGuard clickInterceptor) {
        this.context = context;
        this.source = source;
        this.clickInterceptor = clickInterceptor;
    }

    /**
     * Linear scan that returns the first entry whose vid equals id, or null. The id must be
     * non-null.
     */
    public AfVideoInfo findVideoById(String id) {
        if (this.videos != null) {
            for (int k = 0; k < this.videos.size(); k++) {
                if (id.equals(this.videos.get(k).vid)) {
                    return this.videos.get(k);
                }
            }
        }
        return null;
    }

    /**
     * Builds, in list order, the vids the player screen can page through, skipping drafts and the
     * placeholder. Each included entry is also written to the shared cache as a side effect, on
     * every tap.
     */
    private ArrayList<String> collectVideoIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (AfVideoInfo videoInfo : this.videos) {
            if (!videoInfo.isDraftVideo() && !isPinnedVideo(videoInfo)) {
                ids.add(videoInfo.vid);
                CacheManager.getInstance().cacheVideo(videoInfo);
            }
        }
        return ids;
    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending image load and clears the drawable, so a recycled cell does not
        // briefly show the previous cover.
        GlideUtil.clear(holder.cover);
        holder.cover.setImageDrawable(null);
        View view = this.pinView;
        // The shared hint view is taken out of a cell that is being recycled, so it does not
        // reappear under an unrelated video. pinView is kept so it can be attached again later.
        if (view != null && ((ViewGroup) holder.container).indexOfChild(view) != -1) {
            ((ViewGroup) holder.container).removeView(this.pinView);
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        AfVideoInfo video = getVideo(position);
        // The placeholder uses the draft layout too, so it hides the like and view row just as a
        // real draft does.
        holder.updateDraftState(video.isDraftVideo() || isPinnedVideo(video));
        if (isPinnedVideo(video)) {
            // When no upload draft exists, an empty path is passed and only the placeholder colour
            // shows.
            AfUploadVideoInfo info = UploadDraftManager.INSTANCE.getLatest();
            GlideUtil.loadQuick(holder.cover, info != null ? info.getPicFile() : "", getPlaceholderColor(position));
        } else {
            GlideUtil.loadQuick(holder.cover, video.img_url, getPlaceholderColor(position));
        }
        int i = this.type;
        // Example: with type 0 and noHighlight false, only position 0 gets the top badge. With
        // type 1 or 2, only the entry whose vid equals selectedVid gets the hot or new badge.
        // Every branch turns count mode off, so the like and view counts stay visible.
        if (i == 0 || i == 3 || i == 4 || i == 5) {
            holder.setBadge(R.drawable.badge_image_top, !this.noHighlight && position == 0);
            holder.setCountMode(0, false);
            holder.likeCount.setText(CommonUtils.formatCount(video.likecount));
            holder.viewCount.setText(CommonUtils.formatCount(video.viewcount));
        } else if (i == 1) {
            holder.setBadge(R.drawable.badge_image_hot, !this.noHighlight && video.vid.equals(this.selectedVid));
            holder.setCountMode(0, false);
            holder.likeCount.setText(CommonUtils.formatCount(video.likecount));
            holder.viewCount.setText(CommonUtils.formatCount(video.viewcount));
        } else if (i == 2) {
            holder.setBadge(R.drawable.badge_image_new, !this.noHighlight && video.vid.equals(this.selectedVid));
            holder.setCountMode(0, false);
            holder.likeCount.setText(CommonUtils.formatCount(video.likecount));
            holder.viewCount.setText(CommonUtils.formatCount(video.viewcount));
        } else {
            holder.setCountMode(0, false);
            holder.likeCount.setText(CommonUtils.formatCount(video.likecount));
            holder.viewCount.setText(CommonUtils.formatCount(video.viewcount));
        }
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry, and the adapter fields read below, are looked up when the tap
                // happens, so setters called after binding still affect the extras.
                if (VideoListAdapter.this.clickInterceptor == null || !VideoListAdapter.this.clickInterceptor.isFastClick(view)) {
                    if (VideoListAdapter.this.isPinnedVideo(video)) {
                        Intent intent = new Intent(VideoListAdapter.this.context, VideoUploadActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        VideoListAdapter.this.context.startActivity(intent);
                        return;
                    }
                    String videoId = video.vid;
                    String investId = null;
                    String musicId = null;
                    // Each cast sits in a try block, so when the host is not the matching activity
                    // the ClassCastException is ignored and nothing is stopped.
                    if (VideoListAdapter.this.type == 0) {
                        try {
                            ((InvestDetailActivity) VideoListAdapter.this.context).stopMusic();
                        } catch (Exception e) {
                        }
                    } else if (VideoListAdapter.this.type == 1) {
                        try {
                            ((MusicCollectActivity) VideoListAdapter.this.context).stopPlayer();
                        } catch (Exception e2) {
                        }
                    }
                    // For type 0, the invest id comes from the entry and falls back to the host's
                    // id. For type 2, the fourth argument is taken from the duet entry's vid, with
                    // the host's duet id as the fallback. Other types report with both ids null.
                    if (VideoListAdapter.this.context instanceof InvestDetailActivity) {
                        if (VideoListAdapter.this.type == 0) {
                            investId = video.invest_id;
                            if (TextUtils.isEmpty(investId)) {
                                investId = ((InvestDetailActivity) VideoListAdapter.this.context).getInvestId();
                            }
                        } else if (VideoListAdapter.this.type == 2) {
                            musicId = video.mDuetViedoinfo != null ? video.mDuetViedoinfo.vid : null;
                            if (TextUtils.isEmpty(musicId)) {
                                musicId = ((InvestDetailActivity) VideoListAdapter.this.context).getDuetVideoId();
                            }
                        }
                        StatisticsManager.reportEvent(100147, investId, null, musicId, videoId);
                    } else if (VideoListAdapter.this.context instanceof MusicCollectActivity) {
                        if (video.music_detail != null) {
                            musicId = video.music_detail.music_id;
                        }
                        if (TextUtils.isEmpty(musicId)) {
                            musicId = ((MusicCollectActivity) VideoListAdapter.this.context).getStatMusicId();
                        }
                        StatisticsManager.reportEvent(100147, null, musicId, null, videoId);
                    }
                    Intent intent = new Intent(VideoListAdapter.this.context, NewPlayVideoListActivity.class);
                    intent.putExtra("resourecebvideo", video);
                    // The extra keys must match what the player screen reads, so they are kept
                    // exactly as they are.
                    intent.putStringArrayListExtra("resourecebvideolist", VideoListAdapter.this.collectVideoIds());
                    intent.putExtra("resourecefromme", VideoListAdapter.this.fromMe);
                    intent.putExtra("resourecefrommusic", VideoListAdapter.this.fromMusic);
                    intent.putExtra("resourecefromactivity", VideoListAdapter.this.fromActivity);
                    intent.putExtra("resourecefromduet", VideoListAdapter.this.fromDuet);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("has_more_videoS", VideoListAdapter.this.isHasMore());
                    intent.putExtra("source_for_videos", VideoListAdapter.this.source);
                    intent.putExtra("user_id_for_videos", VideoListAdapter.this.userId);
                    intent.putExtra("activity_id_for_videos", VideoListAdapter.this.activityId);
                    intent.putExtra("id_for_videos_type", VideoListAdapter.this.type);
                    VideoListAdapter.this.context.startActivity(intent);
                }
            }
        });
        // Once the hint is recorded as shown, a visible hint view is detached from this cell.
        // pinView is cleared only when it was a child of this container.
        if (this.pinView != null && AppPreferences.getInstance().isPinToTopGuideShown()) {
            removePinView(holder.container);
        }
        boolean pinTop = isPinnedAtTop();
        // The target is the fourth real cell. A placeholder at index 0 shifts every entry down by
        // one, so the target is position 4 instead of 3.
        if (isMainTabPersonVideo() && ((pinTop && position == 4) || (!pinTop && position == 3))) {
            checkPinnedCount();
            updatePinView(holder.container);
        }
        // Long-click is offered only on the main-tab person page and never on the placeholder. The
        // listener keeps the position the cell had when it was bound.
        if (isPersonVideoPage()) {
            AfVideoInfo videoInfo = this.videos.get(position);
            holder.flag.setVisibility(videoInfo.isPined() ? View.VISIBLE : View.GONE);
            holder.flag.setText(R.string.flag_pinned);
            if (isMainTabPersonVideo() && !isPinnedVideo(video)) {
                holder.cover.setOnLongClickListener(v -> onCoverLongClick(videoInfo, position, v));
            } else {
                holder.cover.setOnLongClickListener(null);
            }
            if (videoInfo.isSecretVideo()) {
                holder.secretIcon.setVisibility(View.VISIBLE);
            } else {
                holder.secretIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true so the long press is consumed and no click follows, even when no listener is
     * set.
     */
    private boolean onCoverLongClick(AfVideoInfo videoInfo, int position, View view) {
        OnItemLongClickListener onItemLongClickListener = this.longClickListener;
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(videoInfo, position);
        }
        return true;
    }

    private void checkPinnedCount() {
        if (this.videos == null || this.videos.size() < 4) {
            return;
        }
        // Counts published videos until a pinned one or the fourth is reached
        int publishedCount = 0;
        for (int k = 0; k < this.videos.size(); k++) {
            AfVideoInfo videoInfo = this.videos.get(k);
            // Null entries are passed over. With short-circuiting, a pinned entry stops the scan
            // before it is counted, and drafts are never counted. Example: [v1, draft, v2, pinned,
            // v3] stops with publishedCount 2.
            if (videoInfo != null && (videoInfo.isPined() || (!videoInfo.isDraftVideo() && ++publishedCount == 4))) {
                break;
            }
        }
        // With fewer than four published entries ahead of any pinned one, the hint is marked as
        // shown, so updatePinView removes it rather than showing it.
        if (publishedCount < 4) {
            AppPreferences.getInstance().setPinToTopGuide(true);
        }
    }

    private boolean isMainTabPersonVideo() {
        boolean mainTabPersonVideo = true;
        // source must be non-null, because equals is called on it. The same holds for
        // isPersonVideoPage.
        if (!(this.context instanceof MainTabActivity) || !this.source.equals("PersonVideo")) {
            mainTabPersonVideo = false;
        }
        return mainTabPersonVideo;
    }

    private boolean isPersonVideoPage() {
        return this.source.equals("PersonVideo") || this.source.equals("PersonVideoMain");
    }

    private View getPinView() {
        View view = this.pinView;
        if (view != null) {
            return view;
        }
        // Inflating with a null root applies no layout parameters, so match-parent is set here.
        // The Lottie animation loads its images from the given assets folder.
        this.pinView = LayoutInflater.from(this.context).inflate(R.layout.pin_to_top_hint_view, null);
        this.pinView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((LottieAnimationView) this.pinView.findViewById(R.id.lav_img)).setImageAssetsFolder("pin_to_top/");
        return this.pinView;
    }

    private void removePinView(View root) {
        View view = this.pinView;
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) root;
            // pinView is dropped only when it is actually attached to this root, so a call made on
            // another cell leaves the cached view alone.
            if (viewGroup.indexOfChild(view) != -1) {
                viewGroup.removeView(this.pinView);
                this.pinView = null;
            }
        }
    }

    private void updatePinView(View root) {
        if (AppPreferences.getInstance().isPinToTopGuideShown()) {
            removePinView(root);
        } else {
            View hintView = getPinView();
            if (root instanceof CardView) {
                ViewGroup parentView = (ViewGroup) root;
                if (parentView.indexOfChild(hintView) == -1) {
                    // A view can have only one parent, and addView throws if it already has one,
                    // so the hint is first detached from the cell that held it. Only CardView
                    // containers receive the hint.
                    if (hintView.getParent() != null && (hintView.getParent() instanceof ViewGroup)) {
                        ((ViewGroup) hintView.getParent()).removeView(hintView);
                    }
                    parentView.addView(hintView);
                }
            }
        }
    }

    private boolean isPinnedAtTop() {
        if (this.videos.size() == 0) {
            return false;
        }
        return isPinnedVideo(this.videos.get(0));
    }

    /**
     * Returns true when a placeholder exists and either both vids are empty, or both are non-empty
     * and info is the placeholder instance itself. Example: once the placeholder exists, any entry
     * with an empty vid counts as pinned, because the placeholder's vid is also empty.
     */
    private boolean isPinnedVideo(AfVideoInfo info) {
        boolean pinned = false;
        AfVideoInfo afVideoInfo = this.pinnedVideo;
        if (afVideoInfo == null) {
            return false;
        }
        if (!TextUtils.isEmpty(afVideoInfo.vid) || !TextUtils.isEmpty(info.vid)) {
            if (TextUtils.isEmpty(this.pinnedVideo.vid)) {
                return false;
            }
            if (TextUtils.isEmpty(info.vid)) {
                return false;
            }
            // Identity, not equality, is compared here, so a different object with the same vid
            // does not match.
            if (info == this.pinnedVideo) {
                pinned = true;
            }
            return pinned;
        }
        return true;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        if (view.getParent() != null) {
            parent.removeView(view);
        }
        return new VideoViewHolder(view);
    }

    /**
     * Inserting when the placeholder is already at the top returns before any refresh. Hiding it
     * removes index 0 only when that entry is the placeholder. Both branches reuse the same
     * pinnedVideo instance.
     */
    public synchronized void togglePinPlaceholder(boolean visible) {
        if (visible) {
            if (!isPinnedAtTop()) {
                if (this.pinnedVideo == null) {
                    this.pinnedVideo = new AfVideoInfo();
                }
                this.videos.add(0, this.pinnedVideo);
            } else {
                return;
            }
        } else if (isPinnedAtTop()) {
            this.videos.remove(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the default view type.
        if (position < 0 || position >= this.videos.size()) {
            return super.getItemViewType(position);
        }
        try {
            boolean pinned = isPinnedVideo(this.videos.get(position));
            // 1 marks the pinned placeholder, 0 a regular video
            int viewType = 0;
            if (pinned) {
                viewType = 1;
            }
            return viewType;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Null or empty input is ignored. The change is reported over the whole list, from 0 to the
     * new size, and a vid already in the map is simply overwritten.
     */
    public void appendVideos(List<AfVideoInfo> res) {
        if (this.videos != null && res != null && !res.isEmpty()) {
            this.videos.addAll(res);
            notifyItemRangeChanged(0, this.videos.size());
            for (int i = 0; i < res.size(); i++) {
                this.videoIds.put(res.get(i).vid, res.get(i).vid);
            }
        }
    }

    public void clear() {
        this.videos.clear();
        this.videoIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Any exception, such as one from a null info at info.vid, is caught and skips the refresh.
     */
    public void removeVideo(AfVideoInfo info) {
        try {
            this.videos.remove(info);
            this.videoIds.remove(info.vid);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void removeVideoById(String id) {
        // id must be non-null. With no match, needRemove stays null and nothing is removed or
        // reported.
        AfVideoInfo needRemove;
        // index is read only after a match sets it, so its starting 0 is never reported.
        int index = 0;
        if (this.videos != null) {
            int k = 0;
            while (true) {
                if (k >= this.videos.size()) {
                    needRemove = null;
                    break;
                } else if (id.equals(this.videos.get(k).vid)) {
                    needRemove = this.videos.get(k);
                    index = k;
                    break;
                } else {
                    k++;
                }
            }
        } else {
            needRemove = null;
        }
        if (needRemove != null) {
            this.videos.remove(needRemove);
            // + 1: AfRecyclerView, which hears this adapter directly, shows its header row first.
            notifyItemRemoved(index + 1);
            notifyItemRangeChanged(index, this.videos.size());
        }
    }

    /**
     * Only the first entry can survive, and only if it is the placeholder. The
     * IllegalStateException that RecyclerView raises when notified during layout or scrolling is
     * caught and ignored.
     */
    public void clearKeepPinned() {
        if (this.videos.size() != 0) {
            AfVideoInfo firstVideo = this.videos.get(0);
            this.videos.clear();
            try {
                notifyDataSetChanged();
            } catch (IllegalStateException e) {
            }
            this.videoIds.clear();
            if (isPinnedVideo(firstVideo)) {
                this.videos.add(firstVideo);
                try {
                    notifyDataSetChanged();
                } catch (IllegalStateException e2) {
                }
            }
        }
    }

    /**
     * Null or empty input leaves everything unchanged. A placeholder at the front is carried over
     * ahead of the new entries, and the vid map is rebuilt from res alone, so the placeholder
     * never enters it.
     */
    public void replaceVideos(List<AfVideoInfo> res) {
        if (this.videos != null && res != null && !res.isEmpty()) {
            AfVideoInfo firstVideo = this.videos.size() > 0 ? this.videos.get(0) : null;
            this.videos.clear();
            if (firstVideo != null && isPinnedVideo(firstVideo)) {
                this.videos.add(firstVideo);
            }
            this.videos.addAll(res);
            notifyDataSetChanged();
            if (this.videoIds != null) {
                this.videoIds.clear();
                for (int i = 0; i < res.size(); i++) {
                    this.videoIds.put(res.get(i).vid, res.get(i).vid);
                }
            }
        }
    }

    /**
     * Unlike replaceVideos, this keeps no placeholder and leaves the vid map empty. data must be
     * non-null, because addAll would throw on null.
     */
    public void resetVideos(List<AfVideoInfo> data) {
        if (this.videos != null) {
            this.videos.clear();
            this.videos.addAll(data);
            this.videoIds.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        List<AfVideoInfo> list = this.videos;
        return list != null ? list.size() : 0;
    }

    private int getPlaceholderColor(int position) {
        int[] iArr = placeholderColors;
        // Example: position 7 gives 7 % 6 = 1, which is the second colour.
        return iArr[position % iArr.length];
    }

    private AfVideoInfo getVideo(int position) {
        return this.videos.get(position);
    }

    /**
     * Returns the live map, and callers share it with the adapter.
     */
    public Map<String, String> getVideoIdMap() {
        return this.videoIds;
    }

    /**
     * Returns the live list, so changes made through it bypass the adapter's change notifications.
     */
    public List<AfVideoInfo> getVideos() {
        return this.videos;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public boolean isEmpty() {
        return this.videos.size() == 0;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setActivityId(String id) {
        this.activityId = id;
    }

    public void setSelectedVid(String vid) {
        this.selectedVid = vid;
    }

    /**
     * Takes effect on the next bind and the next tap, because nothing is refreshed here.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }

    public void setFromDuet(boolean fromDuet) {
        this.fromDuet = fromDuet;
    }

    public void setFromMusic(boolean fromMusic) {
        this.fromMusic = fromMusic;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setNoHighlight(boolean noHighlight) {
        this.noHighlight = noHighlight;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
