/*
 * Feeds a RecyclerView with category cards of several kinds, chosen by each item's type: 4 is a
 * video, 20 a stream ad, 21 a banner ad, and any other value a grid card for an activity, music,
 * duet or aggregate entry. setData appends each incoming batch after dropping rows that match
 * recent ones, and records the batch's videos for the cache, for the player's id list and for
 * removal by vid. getItemViewType hands the item type to onCreateViewHolder, which picks a layout
 * and holder, and onBindViewHolder sends each row to one bind method per kind. The bind methods
 * load covers with Glide and record load state in BitmapLogHelper, so click handlers can tag their
 * statistics events. Ad rows report exposure through the StreamAdManager, which must be set before
 * banner holders are created.
 */
package app.ad.feed;

import logging.Logger2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.talriza.chat.R;
import com.talriza.chat.ad.StreamAdManager;
import com.talriza.chat.collect.activity.AggregatePageActivity;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.collect.fragment.info.AggBean;
import com.talriza.chat.collect.fragment.info.AggInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.discover.common.bean.AfCataGroyInfo;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.customview.CircleImageView;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.CommonUtils;

import app.util2.AndroidUtils;

import app.dialog3.RoundedOutlineProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every row in one list, tints covers from a colour array cycled by position, and uses a
 * static debug switch to show each row's position.
 */
public class CataGroyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Ad controller used for exposure reports and ad clicks; while it is null, both are skipped.
     * Banner holders receive whatever value is current when they are created.
     */
    private StreamAdManager adManager;

    private Context context;
    /**
     * Background colours, picked by position modulo the array length; a zero value leaves the
     * cover background untouched.
     */
    private int[] columnColors;
    /**
     * Holds the videos of the most recent non-empty batch only, since setData replaces the list on
     * each call; it stays null until the first such call.
     */
    private List<AfVideoInfo> videoList;

    /**
     * Maps a vid to its row so removeVideo can find it; entries accumulate across batches and are
     * not removed here.
     */
    private Map<String, AfCataGroyInfo> infoByVid = new HashMap<>();

    /**
     * Time of the last ad exposure attempt in milliseconds; zero means there has been none yet, so
     * the first ad is never throttled.
     */
    private long lastAdReportTime = 0L;

    /**
     * Static, so switching it affects every instance; when true, the bind methods show each row's
     * adapter position.
     */
    public static boolean debugMode;

    /**
     * Backing rows in display order; batches are appended to this list, never swapped in for it.
     */
    private List<AfCataGroyInfo> items = new ArrayList<>();

    /**
     * Ids of every video row across all batches, in arrival order; the whole list is handed to the
     * player so it can page through them.
     */
    private ArrayList<String> videoIds=new ArrayList<>();

    /**
     * Position last passed to getItemViewType or onBindViewHolder, exposed through
     * getLastPosition.
     */
    private int lastPosition = 0;
    public String sourcePage;
    /**
     * Number of rows dropped as duplicates from the last batch that kept at least one row.
     */
    private int filteredCount = 0;

    public CataGroyAdapter(Context context){
        this.context = context;
        // The colour array is read once, from the context given here.
        columnColors = CommonUtils.getDefaultColorArray(context);
    }

    public List<AfVideoInfo> getVideoList(){
        return videoList;
    }

    /**
     * Looks the row up by vid and removes it from items only; videoList, videoIds and infoByVid
     * still hold the video. Any exception, such as one from a null argument, is swallowed and
     * nothing changes.
     */
    public void removeVideo(AfVideoInfo videoInfo) {
        try {
            AfCataGroyInfo info = infoByVid.get(videoInfo.vid);
            if (info != null){
                items.remove(info);
                notifyDataSetChanged();
            }
        }catch (Exception e){

        }
    }
    /**
     * Updates every row by this user whose flag differs. The list is redrawn even when nothing
     * changed.
     */
    public void updateFollowing(String userId, boolean isFollowing) {
        // Returns without a redraw when there is no user id or there are no rows.
        if (TextUtils.isEmpty(userId) || items == null || items.isEmpty()) {
            return;
        }
        for (AfCataGroyInfo info : items) {
            if (info.video_info != null && TextUtils.equals(userId, info.video_info.userId)) {
                if (info.video_info.myFollowing != isFollowing) {
                    info.video_info.myFollowing = isFollowing;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same rule as updateFollowing: every differing row for the user is changed.
     */
    public void updateFollower(String userId, boolean isFollower){
        if (TextUtils.isEmpty(userId) || items == null || items.isEmpty()) {
            return;
        }
        for (AfCataGroyInfo info : items) {
            if (info.video_info != null && TextUtils.equals(userId, info.video_info.userId)) {
                if (info.video_info.myFollower != isFollower) {
                    info.video_info.myFollower = isFollower;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * sourcePage is stored even when the batch is null or empty; in that case nothing else
     * changes.
     */
    public void setData(List<AfCataGroyInfo> data,String sourcePage) {
        this.sourcePage = sourcePage;
        if (data != null && data.size() > 0) {
            List<AfCataGroyInfo> filtered = filterDuplicates(data);
            // A batch made up entirely of duplicates keeps the previous count. Example: 10 rows in
            // and 7 kept give a count of 3.
            if (filtered.size() != 0) {
                filteredCount = data.size() - filtered.size();
            }
            // Deduplication ran before this append, so rows within one batch are never compared
            // with each other.
            items.addAll(filtered);
            notifyDataSetChanged();
            // The list is replaced rather than extended, so only this batch's videos go to the
            // cache and to getVideoList.
            videoList = new ArrayList<>();
            for (AfCataGroyInfo info : filtered) {
                // Only video rows feed the video list, the id list and the vid map. Their
                // video_info is dereferenced without a check, so a null one throws out of setData.
                if (info.type == 4) {
                    videoList.add(info.video_info);
                    videoIds.add(info.video_info.vid);
                    infoByVid.put(info.video_info.vid,info);
                }
            }
            CacheManager.getInstance().cacheVideos(videoList);
        }
    }
    /**
     * Keeps each item that isDuplicate does not reject, passing the batch size as the number of
     * existing rows to look back over.
     */
    private List<AfCataGroyInfo> filterDuplicates(List<AfCataGroyInfo> album_list) {
        List<AfCataGroyInfo> dataList = new ArrayList<>();
        if (album_list != null) {
            int size = album_list.size();
            for (AfCataGroyInfo item : album_list) {
                if (!isDuplicate(item,size)) {
                    dataList.add(item);
                }
            }
        }
        return dataList;
    }

    // Compares the item with the most recent entries already in the list.
    private boolean isDuplicate(AfCataGroyInfo item,int size) {
        // A null item counts as a duplicate, so nulls are dropped.
        if (item == null) return true;
        int start = items == null ? 0 : items.size() - 1;
        // With no existing rows, nothing counts as a duplicate.
        if (start < 0) return false;
        // The loop runs from the last row down to end, exclusive, and so covers at most size rows.
        // Example: 30 rows and a batch of 10 give start 29 and end 19, checking rows 29 down to
        // 20. With 5 rows and a batch of 10, end is -1, so all five are checked.
        int end = size >= 0 ? Math.max(start - size, -1) : 0;
        for (int i = start; i > end; i--) {
            AfCataGroyInfo orig = items.get(i);
            if(orig != null){
                // Whether two rows match is decided by CommonUtils.isSameCategoryInfo.
                if(CommonUtils.isSameCategoryInfo(item,orig)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the count back to zero. setData does not do this itself, and it skips updating the
     * count when a batch keeps nothing.
     */
    public void resetFilteredCount() {
        filteredCount = 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Recorded before the bounds check, so an out-of-range position is stored too.
        lastPosition = position;
        // Out-of-range positions map to type 0, which onCreateViewHolder serves with the grid card
        // layout.
        if (position < 0 || position >= getItemCount() || items == null || items.size() == 0 || position >= items.size()) {
            return 0;
        }
        int type = items.get(position).type;
        // Non-positive types also fall back to 0. Example: type -1 gives 0, while type 20 stays
        // 20.
        return type > 0 ? type : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            lastPosition = position;
            // The item type, not the holder class, chooses the bind method. Each bind method
            // checks the holder class and returns early on a mismatch, but type 21 is cast
            // directly.
            AfCataGroyInfo item = items.get(position);
            int type = item.type;
            if (type == 4) {
                bindVideoItem(holder, item, position);
            } else if (type == 20) {
                bindAdItem(holder, item, position);
            } else if (type == 21) {
                AdViewHolder adholder = (AdViewHolder) holder;
                adholder.bind(item, getColumnColor(position), position);
            } else {
                bindGridItem(holder, item, position);
            }
            // Skipped when a bind method throws, because control then jumps to the catch below.
            holder.itemView.setTag(item);
        }catch (Exception e){
            // Any failure, such as a wrong holder cast or an ad number that fails to parse, is
            // only logged, and the row is left partly bound.
            Log.e("CataGroyAdapter", "occur error "+e);
        }
    }

    /**
     * Binds activity (type 1), music (2), duet (3) and aggregate (5 to 7) cards. Each gets a cover
     * and a click target for its type, and then all of them get the title, divider, avatar, join
     * count and debug views. Any other type gets only those last views.
     */
    private void bindGridItem(RecyclerView.ViewHolder holder, AfCataGroyInfo data, int position) {
        if (!(holder instanceof ActivityViewHolder)) {
            return;
        }
        final ActivityViewHolder viewHolder = (ActivityViewHolder) holder;
        if (data == null) {
            return;
        }
        // Sets the colour when it is non-zero and makes the holder non-recyclable.
        viewHolder.bindBackground(context, getColumnColor(position));
        // tag_type 1 and 2 each set their own label text, background and icon; any other value
        // hides the label.
        if (data.tag_type == 1) {
            viewHolder.tagText.setText(R.string.str_trending_now);
            viewHolder.tagText.setBackgroundResource(R.drawable.masks_square_label_schemecolors_01);
            viewHolder.tagText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.square_label_trending_03, 0, 0, 0);
        } else if (data.tag_type == 2) {
            viewHolder.tagText.setText(R.string.str_hot);
            viewHolder.tagText.setBackgroundResource(R.drawable.masks_square_label_schemecolors);
            viewHolder.tagText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.square_label_hot_03, 0, 0, 0);
        } else {
            viewHolder.tagText.setVisibility(View.GONE);
        }
        // Both values may be replaced below from the aggregate info when they are empty.
        long joinCount = data.view_num;
        String simpleDesc = data.simple_desc;
        String cover_url;
        // Only activity cards show the triangle divider.
        boolean isShowDivider = data.type == 1;
        switch (data.type) {
            case 1:
                cover_url = data.activity_info.cover_url;
                if (!TextUtils.isEmpty(data.activity_info.cover_url)) {
                    // On Samsung devices, a URL containing ".jpeg" is loaded through GlideHelper
                    // with the default decode format; every other case goes through loadCover.
                    // Both paths mark the URL as loading, then as loaded or unloaded, and stamp
                    // bitmapShowTime on success.
                    if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                        if (data.activity_info.cover_url != null && data.activity_info.cover_url.contains(".jpeg")) {
                            BitmapLogHelper.INSTANCE.markLoading(data.activity_info.cover_url);
                            GlideHelper.getRequestManager(viewHolder.coverImage).load(Uri.parse(data.activity_info.cover_url)).format(DecodeFormat.DEFAULT).placeholder(R.drawable.itemfg_vid_loading).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    BitmapLogHelper.INSTANCE.markUnloaded(data.activity_info.cover_url);
                                    // Returning false lets Glide carry on with its default failure
                                    // handling on the view.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    BitmapLogHelper.INSTANCE.markLoaded(data.activity_info.cover_url);
                                    data.bitmapShowTime = System.currentTimeMillis();
                                    // Returning false lets Glide still place the image in the
                                    // view.
                                    return false;
                                }
                            }).into(viewHolder.coverImage);
                        } else {
                            loadCover(viewHolder, cover_url, data);
                        }
                    } else {
                        loadCover(viewHolder, cover_url, data);
                    }
                }
                // The click reports statistics event 100171 tagged cover.jpg when the cover has
                // loaded, or default.jpg otherwise, with card type "1" and the invest id, then
                // opens the detail screen.
                viewHolder.clipView.setOnClickListener(v -> {
                    String coverTag = BitmapLogHelper.INSTANCE.isLoaded(data.activity_info.cover_url) ? "cover.jpg" : "default.jpg";
                    String cardType = "1";
                    StatisticsManager.reportWithTags(100171, coverTag, sourcePage, cardType, true, null, data.activity_info != null ? data.activity_info.invest_id : null, null, null);
                    InvestDetailActivity.openInvestDetail(context, data.activity_info);
                });
                break;
            case 2:
                // Music card: same cover handling as the activity card, using the picture URL.
                cover_url = data.music_info.picture_url;
                if (!TextUtils.isEmpty(cover_url)) {
                    if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                        if (data.music_info.picture_url != null && data.music_info.picture_url.contains(".jpeg")) {
                            BitmapLogHelper.INSTANCE.markLoading(data.music_info.picture_url);
                            GlideHelper.getRequestManager(viewHolder.coverImage).load(Uri.parse(data.music_info.picture_url)).format(DecodeFormat.DEFAULT).placeholder(R.drawable.itemfg_vid_loading).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    BitmapLogHelper.INSTANCE.markUnloaded(data.music_info.picture_url);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    BitmapLogHelper.INSTANCE.markLoaded(data.music_info.picture_url);
                                    data.bitmapShowTime = System.currentTimeMillis();
                                    return false;
                                }
                            }).into(viewHolder.coverImage);
                        } else {
                            loadCover(viewHolder, cover_url, data);
                        }
                    } else {
                        loadCover(viewHolder, cover_url, data);
                    }
                }
                // Card type "2"; the music id goes in the last id slot of the report.
                viewHolder.clipView.setOnClickListener(v -> {
                    String coverTag = BitmapLogHelper.INSTANCE.isLoaded(data.music_info.picture_url) ? "cover.jpg" : "default.jpg";
                    String cardType = "2";
                    StatisticsManager.reportWithTags(100171, coverTag, sourcePage, cardType, true, null,null, null, data.music_info != null ? data.music_info.music_id : null);
                    MusicCollectActivity.launch(context, data.music_info);
                });
                break;
            case 3:
                // Duet card: same cover handling, using the duet cover URL.
                cover_url = data.duet_info.duet_cover_url;
                if (!TextUtils.isEmpty(cover_url)) {
                    if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                        if (data.duet_info.duet_cover_url != null && data.duet_info.duet_cover_url.contains(".jpeg")) {
                            BitmapLogHelper.INSTANCE.markLoading(data.duet_info.duet_cover_url);
                            GlideHelper.getRequestManager(viewHolder.coverImage).load(Uri.parse(data.duet_info.duet_cover_url)).format(DecodeFormat.DEFAULT).placeholder(R.drawable.itemfg_vid_loading).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    BitmapLogHelper.INSTANCE.markUnloaded(data.duet_info.duet_cover_url);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    BitmapLogHelper.INSTANCE.markLoaded(data.duet_info.duet_cover_url);
                                    data.bitmapShowTime = System.currentTimeMillis();
                                    return false;
                                }
                            }).into(viewHolder.coverImage);
                        } else {
                            loadCover(viewHolder, cover_url, data);
                        }
                    } else {
                        loadCover(viewHolder, cover_url, data);
                    }
                }
                // Card type "3"; the duet video id goes in the id slot just before the music slot.
                viewHolder.clipView.setOnClickListener(v -> {
                    String coverTag = BitmapLogHelper.INSTANCE.isLoaded(data.duet_info.duet_cover_url) ? "cover.jpg" : "default.jpg";
                    String cardType = "3";
                    StatisticsManager.reportWithTags(100171, coverTag, sourcePage, cardType, true, null, null, data.duet_info != null ?data.duet_info.duetVideoid : null , null);
                    InvestDetailActivity.openDuetDetail(context, data.duet_info);
                });
                break;
            case 5:
            case 6:
            case 7:
                // An aggregate card with no aggInfo gets no cover and no click handler on this
                // bind.
                final AggBean aggInfo = data.aggInfo;
                if (aggInfo != null) {
                    // Falls back to the aggregate's view count, or 0 when that is null, but only
                    // when the row's own count is zero or negative.
                    if (joinCount <= 0) {
                        joinCount = aggInfo.getViewNum() == null ? 0 : aggInfo.getViewNum();
                    }
                    // The aggregate name fills in for an empty description.
                    if (TextUtils.isEmpty(simpleDesc)) {
                        simpleDesc = data.aggInfo.getAggName();
                    }
                    final String aggCover = data.aggInfo.getAggCover();
                    if (!TextUtils.isEmpty(aggCover)) {
                        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                            if (aggCover != null && aggCover.contains(".jpeg")) {
                                BitmapLogHelper.INSTANCE.markLoading(aggCover);
                                GlideHelper.getRequestManager(viewHolder.coverImage).load(Uri.parse(aggCover)).format(DecodeFormat.DEFAULT).placeholder(R.drawable.itemfg_vid_loading).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        BitmapLogHelper.INSTANCE.markUnloaded(aggCover);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        BitmapLogHelper.INSTANCE.markLoaded(aggCover);
                                        data.bitmapShowTime = System.currentTimeMillis();
                                        return false;
                                    }
                                }).into(viewHolder.coverImage);
                            } else {
                                loadCover(viewHolder, aggCover, data);
                            }
                        } else {
                            loadCover(viewHolder, aggCover, data);
                        }
                    }
                    // The aggregate type and id are read at click time, not at bind time.
                    viewHolder.clipView.setOnClickListener(v -> {
                        Integer aggType = data.aggInfo.getAggType();
                        String aggId = data.aggInfo.getAggId();
                        // A null aggregate type falls back to the row type. Since only 5, 6 and 7
                        // reach this case, the result equals data.type. Example: row type 6 with
                        // no aggregate type gives 6.
                        if (aggType == null) {
                            aggType = data.type == 5 ? 5 : (data.type == 6 ? 6 : 7);
                        }
                        String coverTag = BitmapLogHelper.INSTANCE.isLoaded(data.aggInfo.getAggCover()) ? "cover.jpg" : "default.jpg";
                        String cardType = aggType + "";
                        // The card type is the resolved aggregate type as text, and the aggregate
                        // id shares the slot used for the invest id.
                        StatisticsManager.reportWithTags(100171, coverTag, sourcePage, cardType, true, null,  aggId, null, null);
                        AggInfo aggInfo1 = new AggInfo(aggType, aggId);
                        AggregatePageActivity.LAUNCHER.start(context, aggInfo1, null, null);
                    });
                }
                break;

            // Other types, including the 0 fallback from getItemViewType, get no cover and no
            // click handler.
            default:
                break;
        }
        // The title uses the description, which may already have been filled from the aggregate
        // name above.
        if (TextUtils.isEmpty(simpleDesc)) {
            viewHolder.titleText.setVisibility(View.GONE);
        } else {
            viewHolder.titleText.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(simpleDesc);
        }

        if (isShowDivider) {
            viewHolder.triangleImage.setBackgroundResource(R.drawable.may_know_triangle_background2_01);
            viewHolder.triangleImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.triangleImage.setVisibility(View.GONE);
            // The drawable is cleared as well when the divider is hidden.
            viewHolder.triangleImage.setImageDrawable(null);
        }

        // Loads up to three avatars in order. A missing second or third slot is made invisible
        // rather than gone, so the layout keeps its space; with no URLs, the whole avatar group is
        // made invisible.
        if (data.avatar_urls != null && data.avatar_urls.size() > 0) {
            GlideUtil.loadAvatar(viewHolder.firstAvatar, data.avatar_urls.get(0));
            if (data.avatar_urls.size() > 1) {
                GlideUtil.loadAvatar(viewHolder.secondAvatar, data.avatar_urls.get(1));
            } else {
                viewHolder.secondAvatar.setVisibility(View.INVISIBLE);
            }
            if (data.avatar_urls.size() > 2) {
                GlideUtil.loadAvatar(viewHolder.thirdAvatar, data.avatar_urls.get(2));
            } else {
                viewHolder.thirdAvatar.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.avatarLayout.setVisibility(View.INVISIBLE);
        }
        // The string resource carries a {$joincount} placeholder, which is replaced by the
        // formatted count.
        String joinCountText = viewHolder.itemView.getContext().getString(R.string.str_join_count)
                .replace("{$joincount}", CommonUtils.formatCount(joinCount));
        viewHolder.joinDescText.setText(joinCountText);

        // The position label is made visible only if it is not already.
        if (debugMode) {
            if (viewHolder.positionText.getVisibility() != View.VISIBLE) {
                viewHolder.positionText.setVisibility(View.VISIBLE);
            }
            viewHolder.positionText.setText(String.valueOf(position));
        }
    }

    /**
     * Default cover path: marks the URL as loading, loads it with the shared placeholder, and
     * records it as loaded or unloaded so click handlers can choose the cover tag.
     */
    private void loadCover(ActivityViewHolder holder, String coverUrl, AfCataGroyInfo item) {
        BitmapLogHelper.INSTANCE.markLoading(coverUrl);
        GlideUtil.load(holder.coverImage, coverUrl, R.drawable.itemfg_vid_loading, true,
                new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        BitmapLogHelper.INSTANCE.markLoaded(coverUrl);
                        // The row may be null here, so the show time is stamped only when a row is
                        // present.
                        if (item != null) {
                            item.bitmapShowTime = System.currentTimeMillis();
                        }
                        // Returning false in both callbacks lets Glide still update the view.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        BitmapLogHelper.INSTANCE.markUnloaded(coverUrl);
                        return false;
                    }
                });
    }
    private int getColumnColor(int position) {
        // Cycles through the colours. Example: 3 colours and position 7 give index 1. Without an
        // array the result is 0, which means no background.
        return columnColors != null ? columnColors[position % columnColors.length] : 0;
    }

    /**
     * Binds a video row. It picks the cover URL, sets the bottom title and triangle by
     * bottom_title_type, shows a follow label, loads a cover sized from the video's dimensions,
     * and wires the click to the player.
     */
    private void bindVideoItem(RecyclerView.ViewHolder holder, AfCataGroyInfo data, int position) {
        if (!(holder instanceof VideoViewHolder)) {
            return;
        }

        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        if (data.video_info == null) {
            return;
        }
        String videoUrl;
        // img_url is used when present; popular_picture_url is the fallback when it is empty.
        if (!TextUtils.isEmpty(data.video_info.img_url))
            videoUrl = data.video_info.img_url;
        else
            videoUrl = data.video_info.popular_picture_url;

        viewHolder.titleText.setText(data.bottom_title_desc);
        viewHolder.descText.setText(CommonUtils.formatCount(data.view_num));
        // With a title, bottom_title_type 1 shows the triangle background, 2 hides both title and
        // triangle, and 3 clears the background but keeps both visible. Any other value keeps both
        // visible with the holder's existing background. Title and triangle always share one
        // visibility.
        if (!TextUtils.isEmpty(data.bottom_title_desc)) {
            int visibility;
            if (data.bottom_title_type == 1) {
                viewHolder.triangleImage.setBackgroundResource(R.drawable.may_know_triangle_background2_01);
                visibility = View.VISIBLE;
            } else if (data.bottom_title_type == 2) {
                viewHolder.triangleImage.setBackground(null);
                visibility = View.GONE;
            } else
                visibility = View.VISIBLE;
            if (data.bottom_title_type == 3) {
                viewHolder.triangleImage.setBackground(null);
            }
            viewHolder.triangleImage.setVisibility(visibility);
            viewHolder.titleText.setVisibility(visibility);
        } else {
            viewHolder.titleText.setVisibility(View.GONE);
            viewHolder.triangleImage.setVisibility(View.GONE);
        }

        if (data.video_info != null) {
            // Following takes precedence over Follower in the label. With neither, the label is
            // hidden and its text is left as it was.
            boolean isShowfollower = data.video_info.myFollowing || data.video_info.myFollower ? true : false;
            viewHolder.joinCountText.setVisibility(isShowfollower ? View.VISIBLE : View.GONE);
            if (data.video_info.myFollowing) {
                viewHolder.joinCountText.setText("Following");
            } else if (data.video_info.myFollower) {
                viewHolder.joinCountText.setText("Follower");
            }
        }
        // The column colour and the row are passed so the holder can tint the cover and stamp the
        // load time.
        viewHolder.bindCover(context, videoUrl, data.video_info.width,
                data.video_info.heigh, getColumnColor(position), data);

        if (viewHolder.clipView != null) {
            // The listener is set on the whole item view, but only when the layout has a clip
            // view.
            viewHolder.itemView.setOnClickListener(v -> onVideoClicked(videoUrl, data, v));
        }
        if (debugMode) {
            if (viewHolder.positionText.getVisibility() != View.VISIBLE) {
                viewHolder.positionText.setVisibility(View.VISIBLE);
            }
            viewHolder.positionText.setText(String.valueOf(position));
        }
    }

    /**
     * Reports event 100171 with card type "0" and the vid, tagging cover.jpg only if this URL's
     * cover has loaded. It then opens the player with the id list collected over all batches.
     */
    private void onVideoClicked(String videoUrl, AfCataGroyInfo data, View v) {
        String coverTag = BitmapLogHelper.INSTANCE.isLoaded(videoUrl) ? "cover.jpg" : "default.jpg";
        String cardType = "0";
        StatisticsManager.reportWithTags(100171, coverTag, sourcePage, cardType, true, data.video_info != null ? data.video_info.vid : null, null, null, null);
        NewPlayVideoListActivity.Companion.start(context,data.video_info,videoIds,"catagroy_video_source",sourcePage);
    }

    /**
     * Binds a stream ad row. It chooses the cover URL and size, lays out title and count by ad
     * kind, loads the cover and wires clicks. It then reports one exposure per bid id and
     * position, throttled to one attempt per second.
     */
    private void bindAdItem(RecyclerView.ViewHolder holder, AfCataGroyInfo item, int position) {
        if (!(holder instanceof CataGroyAdapter.AdVideoViewHolder)) {
            return;
        }
        if (item.video_info == null) {
            return;
        }
        final String topic;
        int imgWidth;
        int imgHeight;
        AdVideoViewHolder holderAd = (AdVideoViewHolder) holder;
        // When the ad info has an avatar URL, that URL becomes the cover and the first two
        // play-tracker entries are parsed as width and height. Otherwise the video's popular
        // picture and dimensions are used. A non-numeric entry throws NumberFormatException, which
        // onBindViewHolder catches and logs.
        if (!TextUtils.isEmpty(item.video_info.adStreamInfo.getAvatar_url())) {
            topic = item.video_info.adStreamInfo.getAvatar_url();
            if (item.video_info.adStreamInfo.getValidPlayTrackers() != null
                    && item.video_info.adStreamInfo.getValidPlayTrackers().size() >= 2) {
                imgWidth = Integer.parseInt(item.video_info.adStreamInfo.getValidPlayTrackers().get(0));
                imgHeight = Integer.parseInt(item.video_info.adStreamInfo.getValidPlayTrackers().get(1));
            }else{
                imgWidth = 0;
                imgHeight = 0;
            }
        } else {
            topic = item.video_info.popular_picture_url;
            imgWidth = item.video_info.width;
            imgHeight = item.video_info.heigh;
        }
        // A missing size falls back to a 3:4 portrait box half the screen wide, less 15dp.
        // Example: a 540px half width and a 45px margin give a width of 495; 495 / 3 = 165, times
        // 4 = 660 tall. The division happens first, so a width not divisible by 3 loses up to 2px
        // before scaling.
        if (imgWidth == 0 || imgHeight == 0) {
            imgWidth = (AndroidUtils.getScreenWidth(context) / 2) - AndroidUtils.dpToPxInt(context,15);
            imgHeight = (imgWidth / 3) * 4;
        }
        boolean isDisplayAvater = true;
        String adType = "";
        // Kind 20 takes its title from the ad name, or from the ad title when the name is empty or
        // "none". It takes its count from the activity-button text, parsed as a long.
        if(item.adType == 20) {

            String title = item.video_info.adStreamInfo.getName();
            if(TextUtils.equals("none",title)){
                title = "";
            }
            title = TextUtils.isEmpty(title) ? item.video_info.adStreamInfo.getTitle() : title;
            long DefaultAdLabel = 0;
            String adActivityLabel = item.video_info.adStreamInfo.getAdActivityButton();
            if(!TextUtils.isEmpty(adActivityLabel)) {
                // Empty text counts as 0; non-numeric text throws, and onBindViewHolder catches
                // it.
                DefaultAdLabel = Long.parseLong(adActivityLabel);
            }
            long joinNum = DefaultAdLabel;
            // The avatar flag is true when there is a title or a non-zero count; bindCover
            // receives its negation.
            isDisplayAvater = (!TextUtils.isEmpty(title)) || joinNum != 0;

            // There are four layouts by title and count: neither gives ad type "7", count only
            // gives "6", title only gives "5", and both give "4". The title gets 8dp bottom
            // padding only when it is shown without the count.
            if(TextUtils.isEmpty(title) && joinNum == 0) {
                holderAd.titleText.setVisibility(View.GONE);
                holderAd.descText.setVisibility(View.GONE);
                holderAd.joinCountIcon.setVisibility(View.GONE);
                holderAd.titleText.setPadding(0,0,0, AndroidUtils.dpToPxInt(holderAd.titleText.getContext(),0));
                adType = "7";
            } else if(TextUtils.isEmpty(title) && joinNum > 0) {
                holderAd.titleText.setVisibility(View.GONE);
                holderAd.descText.setVisibility(View.VISIBLE);
                holderAd.joinCountIcon.setVisibility(View.VISIBLE);
                holderAd.descText.setText(CommonUtils.formatCount(joinNum));
                holderAd.titleText.setPadding(0,0,0, AndroidUtils.dpToPxInt(holderAd.titleText.getContext(),0));
                adType = "6";
            } else if(!TextUtils.isEmpty(title) && joinNum == 0) {
                holderAd.titleText.setVisibility(View.VISIBLE);
                holderAd.descText.setVisibility(View.GONE);
                holderAd.joinCountIcon.setVisibility(View.GONE);
                holderAd.titleText.setText(title);
                holderAd.titleText.setPadding(0,0,0, AndroidUtils.dpToPxInt(holderAd.titleText.getContext(),8));
                adType = "5";
            } else {
                holderAd.titleText.setVisibility(View.VISIBLE);
                holderAd.descText.setVisibility(View.VISIBLE);
                holderAd.titleText.setText(title);
                holderAd.joinCountIcon.setVisibility(View.VISIBLE);
                holderAd.descText.setText(CommonUtils.formatCount(joinNum));
                holderAd.titleText.setPadding(0,0,0, AndroidUtils.dpToPxInt(holderAd.titleText.getContext(),0));
                adType = "4";
            }

        } else if(item.adType == 21) {

            // Kind 21 uses the row's description, treating "none" as empty, together with its view
            // count. It follows the same four layouts but leaves adType empty for the report.
            String desc = item.simple_desc;
            if(TextUtils.equals("none",desc)){
                desc = "";
            }
            long joinCount = item.view_num;
            isDisplayAvater = (!TextUtils.isEmpty(desc)) || joinCount != 0;
            if (TextUtils.isEmpty(desc) && joinCount == 0) {
                holderAd.titleText.setVisibility(View.GONE);
                holderAd.descText.setVisibility(View.GONE);
                holderAd.joinCountIcon.setVisibility(View.GONE);
                holderAd.titleText.setPadding(0,0,0, AndroidUtils.dpToPxInt(context,0));
            } else if (TextUtils.isEmpty(desc) && joinCount > 0) {
                holderAd.titleText.setVisibility(View.GONE);
                holderAd.descText.setVisibility(View.VISIBLE);
                holderAd.titleText.setPadding(0,0,0, AndroidUtils.dpToPxInt(context,0));
                holderAd.descText.setText(CommonUtils.formatCount(item.view_num));
                holderAd.joinCountIcon.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(desc) && joinCount == 0) {
                holderAd.titleText.setVisibility(View.VISIBLE);
                holderAd.descText.setVisibility(View.GONE);
                holderAd.joinCountIcon.setVisibility(View.GONE);
                holderAd.titleText.setText(desc);
                holderAd.titleText.setPadding(0,0,0, AndroidUtils.dpToPxInt(context,8));
            } else {
                holderAd.titleText.setVisibility(View.VISIBLE);
                holderAd.descText.setVisibility(View.VISIBLE);
                holderAd.joinCountIcon.setVisibility(View.VISIBLE);
                holderAd.titleText.setText(desc);
                holderAd.descText.setText(CommonUtils.formatCount(joinCount));
                holderAd.titleText.setPadding(0,0,0, AndroidUtils.dpToPxInt(context,0));
            }
        }

        // Loads the cover at the chosen size, tinted by the column colour.
        holderAd.bindCover(context, topic, imgWidth, imgHeight, getColumnColor(position),item,!isDisplayAvater,position);

        // Clicks on this view are passed to the ad manager through onAdClicked.
        holderAd.pppView.setOnClickListener(v -> onAdClicked(item, v));
        if (adManager != null) {
            // An ad bound within 1000 ms of the previous attempt is skipped entirely. Because it
            // is not marked exposed, a later bind can still report it.
            if (lastAdReportTime != 0 && System.currentTimeMillis() - lastAdReportTime <= 1000) {
                Logger2.instance.debug("reportAD","lastReportTime return");
                return;
            }
            String bidId = "";
            if (item.video_info != null && item.video_info.adStreamInfo != null) {
                bidId = item.video_info.adStreamInfo.getBidId();
            }
            // Stamped before the exposure check, so binding an ad that was already reported also
            // restarts the one-second window.
            lastAdReportTime = System.currentTimeMillis();
            // Exposure is tracked per bid id and position, and only the first bind reports it. The
            // report carries source index adSourceType - 1, the provider's advert id and the
            // layout code; the manager is then asked to refresh its ad cache.
            if(!adManager.isAdExposed(bidId,position)) {
                adManager.markAdExposed(bidId,position);
                adManager.reportAdEvent(item.adSourceType - 1, item.adDataInfo.getProvider().getAdConfig().getAdvertId(), 1, 0, bidId, null, adType);
                adManager.refreshAdCache();
            } else {
                Logger2.instance.info("reportAD","lastReportTime exist");
            }
        }

    }

    /**
     * Casts the context to Activity, so ad clicks need an adapter built with an Activity context.
     * Without an ad manager, the click does nothing.
     */
    private void onAdClicked(AfCataGroyInfo data, View v) {
        if (adManager != null) {
            adManager.onAdClick((Activity) context, data);
        }

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.clearImage();
        } else
            super.onViewRecycled(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cata_item_video, parent, false);
            return new VideoViewHolder(itemView);
        } else if (viewType == 20) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cata_item_ad_video, parent, false);
            return new AdVideoViewHolder(itemView);
        } else if (viewType == 21) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_catagroy_banner_ad, parent, false);
            // The banner holder gets the manager as it is at creation time; calling setAdManager
            // later changes only this adapter's field.
            return new AdViewHolder(itemView, adManager);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cata_activity_item, parent, false);
            return new ActivityViewHolder(itemView);
        }
    }

    public void setAdManager(StreamAdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<AfCataGroyInfo> getItems() {
        // Returns the live list, so changes made through it need a notify call before the view
        // shows them.
        return items;
    }

    public AfCataGroyInfo getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position);
    }

    public int getFilteredCount() {
        return filteredCount;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    /**
     * Holds the views of a video card and sizes and loads its cover; the clip view is rounded with
     * a 5dp radius and clipped to that outline.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        View pppView,clipView;
        MyImageView coverImage;
        TextView titleText;
        ImageView triangleImage;
        TextView viewNumText;
        ImageView videoIcon;
        TextView descText;
        TextView joinCountText;
        RelativeLayout joinCountLayout;
        TextView positionText;

        VideoViewHolder(View itemView) {
            super(itemView);
            pppView = itemView.findViewById(R.id.ppp_view);
            clipView = itemView.findViewById(R.id.clip_view);
            coverImage = (MyImageView) itemView.findViewById(R.id.img_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            triangleImage = (ImageView) itemView.findViewById(R.id.iv_triangle);
            viewNumText = (TextView) itemView.findViewById(R.id.tv_view_num);
            videoIcon = (ImageView)itemView.findViewById(R.id.iv_video);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            joinCountText = (TextView) itemView.findViewById(R.id.tv_join_count);
            joinCountLayout = itemView.findViewById(R.id.rl_join_count);
            positionText = (TextView) itemView.findViewById(R.id.tv_test_position);
            int radius = AndroidUtils.dpToPxInt(itemView.getContext(), 5);
            clipView.setOutlineProvider(new RoundedOutlineProvider(radius));
            clipView.setClipToOutline(true);
        }

        /**
         * Synchronized on the holder; clears the view's image first, then the Glide load for it.
         */
        public synchronized void clearImage(){
            coverImage.setImageDrawable(null);
            GlideUtil.clear(coverImage);
        }

        protected void bindCover(Context context, String picture_url, int pictureWidth, int pictureHeight, int bg_color,AfCataGroyInfo item) {
            // The card width is half the screen less 15dp, the same formula used for the ad
            // fallback size.
            int screenWidth = AndroidUtils.getScreenWidth(context) / 2 - AndroidUtils.dpToPxInt(context,15);
            // Takes the holder out of RecyclerView's reuse pool.
            setIsRecyclable(false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    screenWidth, calcHeight(screenWidth, pictureWidth, pictureHeight));
            coverImage.setLayoutParams(layoutParams);

            if (bg_color != 0) {
                coverImage.setBackgroundColor(bg_color);
            }
            // Landscape pictures go through LoadImageAndBackground with a target that only stamps
            // bitmapShowTime. Square and portrait pictures go through loadQuick with no
            // placeholder resource.
            if (pictureWidth > pictureHeight) {
                GlideUtil.LoadImageAndBackground(picture_url, coverImage, null, true, new CustomViewTarget<ImageView, Bitmap>(coverImage) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (item != null) {
                            item.bitmapShowTime = System.currentTimeMillis();
                        }
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                    }
                });
            } else {
                GlideUtil.loadQuick(coverImage, picture_url,0, true, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (item != null) {
                            item.bitmapShowTime = System.currentTimeMillis();
                        }
                        return false;
                    }
                });
            }
        }

        /**
         * Scales the width by the picture's height over its width, but never returns less than the
         * width, so landscape images get a square box. Example: w 495 with 720x1280 gives 880,
         * while 1280x720 gives 278, which is raised to 495. A zero dimension also ends at w: a
         * zero height makes the quotient 0, a zero width rounds Infinity to -1 after the int cast,
         * and 0x0 gives NaN, which rounds to 0.
         */
        int calcHeight(int w, int pictureWidth, int pictureHeight) {
            double aspectRatio = 1.0 * pictureWidth / pictureHeight;
            int h = (int) Math.round(w / aspectRatio);
            return h >= w ? h : w;
        }
    }

    /**
     * Same card as the video holder, but with a frame-layout cover, a join-count icon and frame,
     * and a debug label that it sets itself.
     */
    static class AdVideoViewHolder extends RecyclerView.ViewHolder {
        View pppView;
        View clipView;
        MyImageView coverImage;
        TextView titleText;
        ImageView triangleImage;
        TextView viewNumText;
        ImageView videoIcon;
        TextView descText;
        ImageView joinCountIcon;
        FrameLayout joinCountFrame;
        TextView joinCountText;
        TextView positionText;

        AdVideoViewHolder(View itemView) {
            super(itemView);
            pppView = itemView.findViewById(R.id.ppp_view);
            clipView = itemView.findViewById(R.id.clip_view);
            coverImage = (MyImageView) itemView.findViewById(R.id.img_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            triangleImage = (ImageView) itemView.findViewById(R.id.iv_triangle);
            viewNumText = (TextView) itemView.findViewById(R.id.tv_view_num);
            videoIcon = (ImageView)itemView.findViewById(R.id.iv_video);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            joinCountIcon = (ImageView) itemView.findViewById(R.id.iv_join_count);
            joinCountFrame = (FrameLayout) itemView.findViewById(R.id.fl_join_count);
            joinCountText = (TextView) itemView.findViewById(R.id.tv_join_count);
            positionText = (TextView) itemView.findViewById(R.id.tv_test_position);
            int radius = AndroidUtils.dpToPxInt(itemView.getContext(), 5);
            clipView.setOutlineProvider(new RoundedOutlineProvider(radius));
            clipView.setClipToOutline(true);
        }

        /**
         * Sizes and loads the cover as VideoViewHolder.bindCover does, using FrameLayout params to
         * suit this layout, and then shows the position while debugMode is on.
         */
        protected void bindCover(Context context, String picture_url, int pictureWidth, int pictureHeight, int bg_color,AfCataGroyInfo item, boolean isDisplayAvater, int position) {
            int screenWidth = (AndroidUtils.getScreenWidth(context) / 2) - AndroidUtils.dpToPxInt(context,15);
            setIsRecyclable(false);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    screenWidth, calcHeight(screenWidth, pictureWidth, pictureHeight));
            coverImage.setLayoutParams(layoutParams);

            if (bg_color != 0) {
                coverImage.setBackgroundColor(bg_color);
            }
            if (pictureWidth > pictureHeight) {
                GlideUtil.LoadImageAndBackground(picture_url, coverImage, null, true, new CustomViewTarget<ImageView, Bitmap>(coverImage) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (item != null) {
                            item.bitmapShowTime = System.currentTimeMillis();
                        }
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                    }
                });
            } else {
                GlideUtil.loadQuick(coverImage, picture_url,0, true, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (item != null) {
                            item.bitmapShowTime = System.currentTimeMillis();
                        }
                        return false;
                    }
                });
            }
            if (debugMode) {
                if (positionText.getVisibility() != View.VISIBLE) {
                    positionText.setVisibility(View.VISIBLE);
                }
                positionText.setText(String.valueOf(position));
            }
        }

        /**
         * Same rule as VideoViewHolder.calcHeight: the result is never shorter than the width.
         */
        int calcHeight(int w, int pictureWidth, int pictureHeight) {
            double aspectRatio = 1.0 * pictureWidth / pictureHeight;
            int h = (int) Math.round(w / aspectRatio);
            return h >= w ? h : w;
        }
    }
    /**
     * Views of a grid card; the clip view and the cover are both rounded with a 4dp radius and
     * clipped to it.
     */
    static class ActivityViewHolder extends RecyclerView.ViewHolder {
        View pppView;
        View avatarLayout;
        View clipView;
        TextView tagText;
        ImageView coverImage;
        TextView titleText;
        ImageView triangleImage;
        TextView joinDescText;
        CircleImageView firstAvatar,secondAvatar,thirdAvatar;
        TextView positionText;

        ActivityViewHolder(View itemView) {
            super(itemView);

            pppView = itemView.findViewById(R.id.ppp_view);
            clipView = itemView.findViewById(R.id.clip_view);
            tagText = (TextView) itemView.findViewById(R.id.tv_tag);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            triangleImage = (ImageView) itemView.findViewById(R.id.iv_triangle);
            joinDescText = (TextView) itemView.findViewById(R.id.tv_join_desc);
            avatarLayout = itemView.findViewById(R.id.ll_avatar_cover);
            firstAvatar = itemView.findViewById(R.id.iv_first_avatar);
            secondAvatar = itemView.findViewById(R.id.iv_second_avatar);
            thirdAvatar = itemView.findViewById(R.id.iv_third_avatar);
            positionText = (TextView) itemView.findViewById(R.id.tv_test_position);

            int radius = AndroidUtils.dpToPxInt(itemView.getContext(), 4);
            clipView.setOutlineProvider(new RoundedOutlineProvider(radius));
            clipView.setClipToOutline(true);

            coverImage.setOutlineProvider(new RoundedOutlineProvider(radius,3));
            coverImage.setClipToOutline(true);
        }

        /**
         * Takes the holder out of the reuse pool and tints the cover only when the colour is
         * non-zero.
         */
        protected void bindBackground(Context context, int bg_color) {
            setIsRecyclable(false);
            if (bg_color != 0) {
                coverImage.setBackgroundColor(bg_color);
            }
        }
    }

}
