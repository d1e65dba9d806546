/*
 * Backs a two-column grid that mixes video cards (AfVideoInfo) and topic cards (AfInvestInfo) held
 * in one caller-owned list, which the adapter mutates in place. Binding a video prefers the copy
 * held by CacheManager over the list item, and tags the card view with its vid so exposure
 * tracking and clicks can find it. A video click collects every vid in list order, caches each
 * video, rebuilds the VideoPreloadManager queue around the tapped position and then opens
 * NewPlayVideoListActivity. Every data change goes through refreshAll, which pauses the exposure
 * helper before rebinding the whole grid. A one-time guide animation is shown on the first card
 * until the user opens a video.
 */
package app.comment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.preload.VideoPreloadManager;

import com.airbnb.lottie.LottieAnimationView;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.collect.activity.AggregatePageActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.exposure.ExposureLogHelper;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.PopularVideoCache;

import de.greenrobot.event.EventBus;

import app.data.model.EmptyPlayback;

import executor.AppExecutors;

import app.dialog3.RoundedOutlineProvider;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These constants only choose a layout: VIEW_VIDEO and VIEW_INVEST share the card layout, and
     * every other type, VIEW_ERROR included, gets the empty layout.
     */
    private static final int VIEW_ERROR = 1;
    private static final int VIEW_VIDEO = 2;
    private static final int VIEW_INVEST = 3;
    private static final int VIEW_EMPTY = 110001;

    /**
     * Held by reference, not copied, so appendVideos and clearAll change the caller's list.
     * getItem, getItemCount, markLiked, appendVideos and clearAll treat null as an empty list.
     */
    private List<Object> items;
    private Context context;
    /**
     * Read and written only through the synchronized accessors, so a value set on a loader thread
     * is seen by click handlers on the main thread; it is passed to the player as an extra.
     */
    private boolean hasMoreVideos = true;
    private int scrollOffset = 0;
    /**
     * Colour values from CommonUtils.getDefaultColorArray; pickRatio hands them out by position as
     * placeholder backgrounds.
     */
    private int[] coverRatios;
    /**
     * Set once the guide has been shown on position 0. appendVideos resets it so the guide can
     * appear again after a new batch.
     */
    private boolean lottieShown = false;
    private String source;
    private final ExposureLogHelper exposureHelper;
    /**
     * Maps each appended vid to itself and serves as a membership set for callers of getVidMap;
     * only appendVideos fills it and clearAll empties it.
     */
    private Map<String, String> vidMap;

    public HomeGridAdapter(List<Object> items, Context context, String source,
                           ExposureLogHelper exposureHelper) {
        this.items = items;
        this.context = context;
        coverRatios = CommonUtils.getDefaultColorArray(context);
        this.source = source;
        this.exposureHelper = exposureHelper;
        vidMap = new HashMap<>();
    }

    public synchronized void setHasMoreVideos(boolean hasMore) {
        hasMoreVideos = hasMore;
    }

    /**
     * For each id, scans the items for the first video with an equal vid and marks it liked. Ids
     * with no match are ignored, and the grid is refreshed once at the end, whether or not
     * anything matched.
     */
    public void markLiked(List<String> likedVideoIds) {
        if (items == null) {
            return;
        }
        for (String vid : likedVideoIds) {
            for (Object item : items) {
                if (!(item instanceof AfVideoInfo)) {
                    continue;
                }
                AfVideoInfo afVideoInfo = (AfVideoInfo) item;
                if (vid.equals(afVideoInfo.vid)) {
                    afVideoInfo.setLike();
                    break;
                }
            }
        }
        refreshAll();
    }

    /**
     * Every element is added, including non-video items, but only video vids are recorded in
     * vidMap. A null or empty batch returns before any refresh and leaves lottieShown as it was.
     */
    public void appendVideos(List<?> videos) {
        if (items == null || videos == null || videos.size() <= 0) {
            return;
        }
        items.addAll(videos);
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i) instanceof AfVideoInfo) {
                AfVideoInfo info = (AfVideoInfo) videos.get(i);
                getVidMap().put(info.vid, info.vid);
            }
        }
        lottieShown = false;
        refreshAll();
    }

    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public Map<String, String> getVidMap() {
        return vidMap;
    }

    /**
     * A position outside the list yields VIEW_ERROR, which onCreateViewHolder maps to the empty
     * layout. Any item that is not an AfVideoInfo, AfInvestInfo or otherwise, is reported as
     * VIEW_INVEST.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= getItemCount()) {
            return VIEW_ERROR;
        }
        if (items == null || items.isEmpty() || position >= items.size()) {
            return VIEW_EMPTY;
        }
        if (getItem(position) instanceof AfVideoInfo) {
            return VIEW_VIDEO;
        }
        return VIEW_INVEST;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, so one bad item cannot stop the
        // layout pass. The card then keeps whatever the holder last showed.
        try {
            Object item = getItem(position);
            if (item instanceof AfVideoInfo) {
                AfVideoInfo info = (AfVideoInfo) item;
                // CacheManager is filled by collectVideoIds on each video click, so state changed
                // on that cached copy shows up in the grid instead of the list item.
                AfVideoInfo cached = CacheManager.getInstance().getVideo(info.vid);
                AfVideoInfo target = cached != null ? cached : info;
                bindVideoCard(holder, target, position);
                holder.itemView.setTag(((AfVideoInfo) item).vid);
            } else if (item instanceof AfInvestInfo) {
                bindInvestCard(holder, (AfInvestInfo) item, position);
            }
        } catch (Exception e) {
            Log.e("HomeGridAdapter", "occur error " + e);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_VIDEO || viewType == VIEW_INVEST) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_for_card, parent, false);
            return new VideoViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_empty, parent, false);
        return new EmptyViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Exposure entries are keyed by the view tag set in onBindViewHolder. Topic cards never
        // set a tag here.
        if (exposureHelper != null) {
            exposureHelper.removeExposure(holder.itemView.getTag());
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing the cover and avatar requests stops a pending Glide load from landing on a
        // holder that has been reused for another item.
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.recycle();
        } else {
            super.onViewRecycled(holder);
        }
    }

    /**
     * Runs 10 seconds after the guide is shown. It stops and hides the animation and records the
     * click in preferences, so the first card stops showing the guide on later binds, then posts
     * EmptyPlayback on the EventBus.
     */
    private static void dismissGuide(VideoViewHolder holder) {
        holder.guideAnimation.pauseAnimation();
        holder.guideAnimation.cancelAnimation();
        holder.guideStub.setVisibility(View.GONE);
        AppPreferences.getInstance().markClickVideo();
        EventBus.getDefault().post(new EmptyPlayback());
    }

    /**
     * Pausing exposure first matters because notifyDataSetChanged rebinds every card, which can
     * change the item shown at each position.
     */
    private void refreshAll() {
        if (exposureHelper != null) {
            exposureHelper.pause();
        }
        notifyDataSetChanged();
    }

    public synchronized boolean hasMoreVideos() {
        return hasMoreVideos;
    }

    /**
     * vidMap is cleared even when items is null, but a refresh only happens when there is a list
     * to clear.
     */
    public void clearAll() {
        vidMap.clear();
        if (items != null) {
            items.clear();
            refreshAll();
        }
    }

    /**
     * Rebuilds the preload queue from the whole grid. For example, items [V0, T1, V2, V3] with
     * selectedIndex 2 give a base index of 1; V0 is enqueued as next, V2 as current with
     * preloading resumed, and V3 as next. Indices count topic cards too, so the base is a list
     * position, not a video count.
     */
    private void syncPlayQueue(int selectedIndex) {
        VideoPreloadManager.getInstance().reset(2);
        int size = getItemCount();
        VideoPreloadManager.getInstance().setBaseIndex(selectedIndex - 1);
        for (int i = 0; i < size; i++) {
            Object item = getItem(i);
            if (!(item instanceof AfVideoInfo)) {
                continue;
            }
            AfVideoInfo videoInfo = (AfVideoInfo) item;
            if (i == selectedIndex) {
                VideoPreloadManager.getInstance().enqueueCurrent(videoInfo);
                VideoPreloadManager.getInstance().resume();
            } else {
                VideoPreloadManager.getInstance().enqueueNext(videoInfo);
            }
        }
    }

    /**
     * Topic cards reuse the video card layout. Passing false to bindUser shows the bottom bar and
     * hides the tips and invest icon, and the hot icon sits on the start side: left in LTR, right
     * in RTL.
     */
    private void bindInvestCard(RecyclerView.ViewHolder holder, AfInvestInfo info,
                                final int position) {
        if (!(holder instanceof VideoViewHolder)) {
            return;
        }
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        if (info == null) {
            return;
        }
        videoHolder.bindCover(context, info.cover_url, info.width, info.heigh, pickRatio(position));
        videoHolder.bindUser(info.mUserinfo, false);
        videoHolder.titleText.setText("#" + info.invest_title);
        videoHolder.likeCountText.setText(CommonUtils.formatCount(info.join_num));

        int rightDrawable = AndroidUtils.isRtlLayout() ? R.drawable.ic_hot_small : 0;
        int leftDrawable = AndroidUtils.isRtlLayout() ? 0 : R.drawable.ic_hot_small;
        videoHolder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, rightDrawable, 0);

        if (videoHolder.itemRoot != null) {
            // The listener is set on every bind, replacing the one left by the holder's previous
            // item.
            videoHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AggregatePageActivity.LAUNCHER.start(context, info, null, null);
                }
            });
        }
    }

    private void bindVideoCard(RecyclerView.ViewHolder holder, final AfVideoInfo info,
                               final int position) {
        if (!(holder instanceof VideoViewHolder)) {
            return;
        }
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        if (info == null) {
            return;
        }
        // Uses img_url, or popular_picture_url when img_url is empty. Offline, it falls back to
        // img_url alone, even if that is empty.
        String coverUrl = coverUrl(info);
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            coverUrl = info.img_url;
        }

        videoHolder.bindCover(context, coverUrl, info.width, info.heigh, pickRatio(position));
        if (info.needDownload) {
            final String cover = coverUrl;
            // The cover download runs on the shared executor, so binding does not block the main
            // thread.
            AppExecutors.getInstance().getVsExecutor().submit(() -> cacheCover(info, cover));
        }
        videoHolder.bindUser(info.mUserinfo, true);
        videoHolder.tipsText.setText(info.getTips());
        // bindUser(…, true) on the line above makes tipsText visible. This line hides it again
        // while keeping its space, so the order of these calls matters.
        videoHolder.tipsText.setVisibility(View.INVISIBLE);
        videoHolder.likeCountText.setText(CommonUtils.formatCount(info.getLikeCount()));

        // The liked state picks the icon, and RTL layouts move it from the left slot to the right
        // slot.
        int likedDrawable = info.isLiked() ? R.drawable.ic_card_liked : R.drawable.ic_hot_video_like;
        int rightDrawable = AndroidUtils.isRtlLayout() ? likedDrawable : 0;
        int leftDrawable = AndroidUtils.isRtlLayout() ? 0 : likedDrawable;
        videoHolder.likeCountText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, rightDrawable, 0);

        if (videoHolder.itemRoot != null) {
            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewPlayVideoListActivity.class);
                    if (v.getTag() instanceof String) {
                        intent.putExtra("video_exposure_tag", v.getTag().toString());
                    }
                    // The statistics path is "cover.jpg" only when BitmapLogHelper reports the
                    // cover URL as loaded; otherwise it is "default.jpg".
                    String cover = coverUrl(info);
                    String path = BitmapLogHelper.INSTANCE.isLoaded(cover) ? "cover.jpg" : "default.jpg";
                    info.exposure_tag = v.getTag().toString();
                    StatisticsManager.getInstance().reportRecommendItem(100152,
                            info, path, true);
                    intent.putExtra("resourecebvideo", info);
                    intent.putExtra("has_more_videoS", hasMoreVideos());
                    intent.putExtra("source_for_videos", source);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("activity_id_for_videos", "");
                    // collectVideoIds also caches every video in CacheManager, and syncPlayQueue
                    // must run before startActivity so the player finds its queue ready.
                    intent.putStringArrayListExtra("resourecebvideolist", collectVideoIds());
                    syncPlayQueue(position);
                    context.startActivity(intent);
                    // On the first click ever, the click is recorded and, when online, the grid is
                    // rebound so the guide on position 0 goes away.
                    if (!AppPreferences.getInstance().isClickVideo()) {
                        AppPreferences.getInstance().markClickVideo();
                        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                            refreshAll();
                        }
                    }
                }
            });
        }

        // The guide shows only on the first card, only until the first video click, and only once
        // per appended batch. ViewStub.inflate works once per stub, so a holder that already
        // inflated it shows the existing guide again.
        if (!AppPreferences.getInstance().isClickVideo() && position == 0 && !lottieShown) {
            // guideAnimation stays null until the stub has been inflated, so it tells whether
            // inflate may still be called on this holder.
            if (videoHolder.guideAnimation == null) {
                View lottieView = videoHolder.guideStub.inflate();
                videoHolder.guideAnimation = lottieView.findViewById(R.id.lottie_infinity);
            } else {
                // After inflation, setVisibility on the stub is passed on to the inflated view.
                videoHolder.guideStub.setVisibility(View.VISIBLE);
            }
            lottieShown = true;
            videoHolder.guideAnimation.setVisibility(View.VISIBLE);
            videoHolder.guideAnimation.playAnimation();
            // dismissGuide captures only the holder. If the holder has been rebound by then, it
            // still hides that holder's guide.
            videoHolder.guideAnimation.postDelayed(() -> dismissGuide(videoHolder), 10000L);
            // Tapping the guide launches the player the same way as a card tap, but does not
            // report statistics or set info.exposure_tag. Afterwards it records the click in
            // preferences.
            videoHolder.guideAnimation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoHolder.guideAnimation.pauseAnimation();
                    videoHolder.guideAnimation.cancelAnimation();
                    videoHolder.guideStub.setVisibility(View.GONE);
                    Intent intent = new Intent(context, NewPlayVideoListActivity.class);
                    if (v.getTag() instanceof String) {
                        intent.putExtra("video_exposure_tag", v.getTag().toString());
                    }
                    intent.putExtra("resourecebvideo", info);
                    intent.putExtra("has_more_videoS", hasMoreVideos());
                    intent.putExtra("source_for_videos", source);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("activity_id_for_videos", "");
                    intent.putStringArrayListExtra("resourecebvideolist", collectVideoIds());
                    syncPlayQueue(position);
                    context.startActivity(intent);
                    AppPreferences.getInstance().markClickVideo();
                }
            });
        } else if (videoHolder.guideStub != null) {
            // Recycled holders that once showed the guide would otherwise keep it visible on other
            // cards.
            videoHolder.guideStub.setVisibility(View.GONE);
        }
    }

    /**
     * Cycles through the colours by position. For example, with 5 colours, position 7 gets index
     * 2. A result of 0 makes bindCover leave the backgrounds unchanged.
     */
    private int pickRatio(int position) {
        if (coverRatios != null) {
            return coverRatios[position % coverRatios.length];
        }

        return 0;
    }

    private String coverUrl(AfVideoInfo info) {
        return !TextUtils.isEmpty(info.img_url) ? info.img_url : info.popular_picture_url;
    }

    /**
     * Static so the executor task captures only the video and URL, not the adapter.
     */
    private static void cacheCover(AfVideoInfo info, String coverUrl) {
        PopularVideoCache.downloadImage(info.vid, coverUrl);
    }

    /**
     * Returns vids in grid order with topic cards skipped. As a side effect, it caches every video
     * that onBindViewHolder later prefers.
     */
    private ArrayList<String> collectVideoIds() {
        ArrayList<String> list = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof AfVideoInfo) {
                AfVideoInfo v = (AfVideoInfo) item;
                list.add(v.vid);
                CacheManager.getInstance().cacheVideo(v);
            }
        }
        return list;
    }

    /**
     * Returns a list position that counts non-video items, matching by identity or by equal vid.
     * The fallback is returned for a null argument or when nothing matches.
     */
    public int indexOfVideo(AfVideoInfo item, int fallback) {
        if (item == null) {
            return fallback;
        }
        int index = 0;
        for (Object obj : items) {
            if (obj instanceof AfVideoInfo) {
                AfVideoInfo info = (AfVideoInfo) obj;
                if (info == item || TextUtils.equals(info.vid, item.vid)) {
                    return index;
                }
            }
            index++;
        }
        return fallback;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views are looked up once per holder. guideAnimation stays null until guideStub is inflated
     * during a bind.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        View shadowView;
        View itemRoot;
        MyImageView coverImage;
        AfHeadView avatarView;
        TextView nameText;
        ImageView investIcon;
        TextView tipsText;
        TextView titleText;
        RelativeLayout bottomBar;
        TextView likeCountText;
        public LottieAnimationView guideAnimation;
        public ViewStub guideStub;

        VideoViewHolder(View itemView) {
            super(itemView);

            itemRoot = itemView.findViewById(R.id.vsc_item_root);
            avatarView = itemView.findViewById(R.id.avatar_view);
            coverImage = itemView.findViewById(R.id.cover_image);
            nameText = itemView.findViewById(R.id.name_view);
            investIcon = itemView.findViewById(R.id.item_actor);
            tipsText = itemView.findViewById(R.id.tv_tips);
            bottomBar = itemView.findViewById(R.id.bottomLayout);
            shadowView = itemView.findViewById(R.id.shadowView);
            titleText = itemView.findViewById(R.id.tv_video_content);
            likeCountText = itemView.findViewById(R.id.tv_like_num);

            // A 5 dp rounded outline with clipping gives every card rounded corners without
            // changing the layout drawables.
            final int radius = AndroidUtils.dpToPxInt(itemView.getContext(), 5);
            itemView.setOutlineProvider(new RoundedOutlineProvider(radius));
            itemView.setClipToOutline(true);
            guideStub = itemView.findViewById(R.id.item_video_lottie);
        }

        synchronized void recycle() {
            coverImage.setImageDrawable(null);
            GlideUtil.clear(coverImage);
            GlideUtil.clear(avatarView.getHeadView());
        }

        protected void bindCover(Context context, String url, int width, int height, int color) {
            // Each card is half the screen wide. For example, a 1080 px screen gives 540 px. A
            // portrait 720×1280 video then gives a root and cover of 540×960. A landscape 1280×720
            // video gives a cover 304 px high inside a root kept at least 540 px high.
            int screenWidth = AndroidUtils.getScreenWidth(context) / 2;
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(screenWidth,
                    scaledWidth(screenWidth, width, height));
            FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(screenWidth,
                    scaledHeight(screenWidth, width, height));
            itemRoot.setLayoutParams(rootParams);
            // The guide stub takes the root's size, so the animation covers the whole card.
            guideStub.setLayoutParams(rootParams);
            coverImage.setLayoutParams(coverParams);

            if (color != 0) {
                coverImage.setBackgroundColor(color);
                itemRoot.setBackgroundColor(color);
            }

            // Landscape covers hide the shadow and also hand itemRoot to Glide. Portrait and
            // square covers show the shadow and load only the image.
            if (width > height) {
                shadowView.setVisibility(View.GONE);
                GlideUtil.LoadImageAndBackground(url, coverImage, itemRoot, true);
                return;
            }

            shadowView.setVisibility(View.VISIBLE);
            GlideUtil.loadQuick(coverImage, url, 0, true, null);
        }

        void bindUser(AfUserInfo user, boolean showInvest) {
            // A null user returns before any view changes, including the bottom-bar and tips
            // toggle, so both keep their state from the previous bind.
            if (user == null) {
                return;
            }

            GlideUtil.loadAvatar(avatarView.getHeadView(), user.getSmallAvatarUrl());
            avatarView.setvip(user.userType, AfHeadView.TYPE_VIDEO_COMMENT);
            avatarView.getFlagView().setVisibility(user.isVIP() ? View.VISIBLE : View.GONE);

            // A null name leaves the text from the previous bind.
            if (user.name != null) {
                nameText.setText(user.name);
            }

            if (showInvest && !TextUtils.isEmpty(user.invest_icon_url)) {
                investIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadQuick(investIcon, user.invest_icon_url, 0);
            } else {
                investIcon.setVisibility(View.GONE);
            }

            setBottomVisible(showInvest);
        }

        private void setBottomVisible(boolean showInvest) {
            // Video cards pass true, which hides the bottom bar and shows the tips. Topic cards
            // pass false, which does the reverse.
            if (showInvest) {
                bottomBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.GONE);
            }
        }

        /**
         * Height for a given column width. A zero raw height gives an infinite ratio and a result
         * of 0, and 0×0 gives NaN, which rounds to 0; in both cases the column width is returned
         * instead.
         */
        int scaledHeight(int width, int rawWidth, int rawHeight) {
            double ratio = (double) rawWidth / (double) rawHeight;
            int height = (int) Math.round((double) width / ratio);
            return height > 0 ? height : width;
        }

        /**
         * Same formula as scaledHeight, but the result never drops below the column width, so a
         * wide video still gets at least a square root view.
         */
        int scaledWidth(int width, int rawWidth, int rawHeight) {
            double ratio = (double) rawWidth / (double) rawHeight;
            int computed = (int) Math.round((double) width / ratio);
            return computed >= width ? computed : width;
        }
    }
}
