/*
 * Binds RecorderRouterInfo items to RecyclerView holders, picking the holder by each item's adType
 * and drawing each cover either as one image or, when cover_type is above 0, as an animated
 * background and foreground pair in a TurnPlayPicView. Every bound view is tagged with the item's
 * mode id, and each later or asynchronous step checks those tags so a recycled holder never gets
 * another item's cover. Pair bitmaps are downloaded into one ThumbnailPool keyed by URL and shown
 * on the UI thread once both are present. Flag 1 of turn_play_state starts the animation; flag 2
 * marks a press.
 */
package com.talriza.chat.camera.router.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talriza.chat.ad.StreamAdManager;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.camera.widget.TurnPlayPicView;
import com.talriza.chat.glide.BitmapLogHelper;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.base.page.BaseActivity;
import app.clip.ThumbnailPool;
import app.ui.holder.ViewCacheHolder;
import app.recycler.BaseListAdapter;
import tag.TagHolder;

public class TrendAdapter extends BaseListAdapter<ViewCacheHolder, List<RecorderRouterInfo>> {

    /**
     * Written by getItemViewType, so it holds the position last asked for a view type, which need
     * not be the last one shown.
     */
    private int lastPosition;
    private Set<Integer> loadedPositions = new HashSet<>();
    private StreamAdManager adReporter = null;
    private final Context context;
    private static int[] randomColors = new int[]{
            R.color.random_col_1,
            R.color.random_col_2,
            R.color.random_col_3,
            R.color.random_col_4,
            R.color.random_col_5,
            R.color.random_col_6
    };

    private int getRandomColor(int position) {
        // Cycles through the six colors by position, e.g. position 8 gives 8 % 6 = 2, the third
        // color.
        return randomColors[position % randomColors.length];
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewCacheHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewCacheHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // getAdapterPosition gives -1 once the item is gone from the adapter, which the range
        // check screens out.
        int position = holder.getAdapterPosition();
        if (holder instanceof TrendViewHolder && position >= 0 && position < getData().size()) {
            RecorderRouterInfo info = getRecorderInfo(position);
            // Only a running animation (flag 1) is stopped; resetting the state to 0 also drops a
            // pending press flag, so the next bind goes to the branch that never calls startDraw.
            if (info != null && ((info.turn_play_state & 1) == 1)) {
                info.turn_play_state = 0;
                ((TrendViewHolder) holder).turnPlayView.stopDraw();
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewCacheHolder holder) {
        super.onViewRecycled(holder);
    }

    public RecorderRouterInfo getRecorderInfo(int position) {
        RecorderRouterInfo info = null;
        List<RecorderRouterInfo> list = data;
        // Returns null for a null list or an out-of-range position instead of throwing.
        if (list != null && position >=0 && position < list.size()) {
            info = data.get(position);
        }
        return info;
    }

    /**
     * One pool for the whole adapter, shared by all holders; cached bitmaps outlive rebinds until
     * clearCache empties it.
     */
    private ThumbnailPool bitmapCache;

    public TrendAdapter(Context context) {
        this.context = context;
        bitmapCache = new ThumbnailPool(3);
        TagHolder.tag = "TrendAdapter";
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ViewCacheHolder holder, final int position) {
        StringBuilder sb = new StringBuilder();
        sb.append("onBindViewHolder: ").append(position);
        if (holder instanceof TrendViewHolder) {
            final TrendViewHolder duetHolder = (TrendViewHolder) holder;
            RecorderRouterInfo info = getRecorderInfo(position);
            // Tagging all three views with the mode id lets bindCover, loadCoverImages and
            // showCoverOnUiThread tell, when they run later, whether this holder still shows the
            // item.
            duetHolder.turnPlayView.setTag(info.getMode_id());
            duetHolder.coverImage.setTag(info.getMode_id());
            duetHolder.itemView.setTag(info.getMode_id());
            bindItemClick(duetHolder.coverImage, position);
            bindItemClick(duetHolder.shadowView, position);
            bindItemClick(duetHolder.turnPlayView, position);
            bindItemClick(duetHolder.actionText, position);
            bindItemClick(duetHolder.coverLayout, position);
            // Text, counters and ad exposure are set by the holder; the cover is drawn here
            // afterwards.
            duetHolder.bind(info, position, adReporter);
            bindCover(duetHolder, info, position);
            // The listener captures this bind's position; the next bind of the holder replaces it
            // with the new one.
            duetHolder.coverLayout.setOnTouchListener((view, event) -> {
                return handleTouch(position, duetHolder, view, event);
            });
        } else if (holder instanceof TrendAdViewHolder) {
            // Ad holders only get the item and position; no cover logic runs for them.
            RecorderRouterInfo info = getRecorderInfo(position);
            ((TrendAdViewHolder) holder).bindItem(info, position);
        }
    }

    public void bindCover(final TrendViewHolder duetHolder, final RecorderRouterInfo info, final int position) {
        // Non-ad items stop here when the holder has been rebound to another mode id; ad items
        // skip this check.
        if (info.adType == 0) {
            if (!info.getMode_id().equals(duetHolder.coverImage.getTag()) || !info.getMode_id().equals(duetHolder.turnPlayView.getTag()))
                return;
        }

        // Flag 1 set, flag 2 clear and a paired cover. Example: state 1 enters here, while state 3
        // (pressed) goes to the else branch.
        if ((info.turn_play_state & 1) == 1 && (info.turn_play_state & 2) == 0 && info.cover_type > 0) {

            if (info.getMode_id().equals(duetHolder.coverImage.getTag())) {
                // The first URL also loads into coverImage as a still image, with a color
                // placeholder until it arrives.
                RequestBuilder<Drawable> request = Glide.with(duetHolder.coverImage)
                        .load(Uri.parse(info.image_url.get(0))).format(DecodeFormat.DEFAULT);
                request = request.placeholder(getRandomColor(position));
                request.into(duetHolder.coverImage);
            }

            if (info.getMode_id().equals(duetHolder.turnPlayView.getTag())) {
                final TurnPlayPicView turnPlayView = duetHolder.turnPlayView;

                turnPlayView.setType(info.cover_type);
                // The animation view is cleared and hidden first, so a recycled holder does not
                // show the previous item's bitmaps while this item's pair is pending.
                turnPlayView.setmBitmap(null);
                turnPlayView.setmBgBitmap(null);
                turnPlayView.setVisibility(View.GONE);

                // If the pool already has the bitmap for a URL, that URL is recorded as the item's
                // key, so a pair cached earlier is reused without downloading.
                if (info.bg_bmp == null && bitmapCache.get(info.image_url.get(0)) != null) {
                    info.bg_bmp = info.image_url.get(0);
                }

                if (info.fg_bmp == null && bitmapCache.get(info.image_url.get(1)) != null) {
                    info.fg_bmp = info.image_url.get(1);
                }

                if (info.cover_type > 0 && info.fg_bmp != null && info.bg_bmp != null &&
                        bitmapCache.get(info.fg_bmp) != null && bitmapCache.get(info.bg_bmp) != null) {
                    turnPlayView.setmBitmap(bitmapCache.get(info.fg_bmp));
                    turnPlayView.setmBgBitmap(bitmapCache.get(info.bg_bmp));
                    turnPlayView.setVisibility(View.VISIBLE);
                    // Both bitmaps cached: the pair is shown at once and started with
                    // startDraw(0).
                    turnPlayView.startDraw(0);
                } else {
                    // Otherwise both images are downloaded and shown later through
                    // showCoverOnUiThread.
                    loadCoverImages(duetHolder, info, position);
                }
            }
        } else {
            // Reached when flag 1 is clear, flag 2 is set, or cover_type is 0 or less.
            duetHolder.turnPlayView.setType(info.cover_type);
            if (info.cover_type > 0) {
                final TurnPlayPicView turnPlayView = duetHolder.turnPlayView;
                turnPlayView.setType(info.cover_type);
                if (info.fg_bmp != null && info.bg_bmp != null &&
                        bitmapCache.get(info.fg_bmp) != null && bitmapCache.get(info.bg_bmp) != null) {
                    turnPlayView.setmBitmap(bitmapCache.get(info.fg_bmp));
                    turnPlayView.setmBgBitmap(bitmapCache.get(info.bg_bmp));
                    turnPlayView.setVisibility(View.VISIBLE);
                    // A pressed item (flag 2) is held with pauseDraw; after release handleTouch
                    // clears flag 2 and rebinds, e.g. state 3 becomes 1 and takes the first branch
                    // again.
                    if((info.turn_play_state & 2) == 2){
                        turnPlayView.pauseDraw();
                    }
                    else {
                        turnPlayView.drawAfter();
                    }
                } else {
                    // Until the pair is cached, the first image shows as a still cover and the
                    // animation view stays hidden.
                    RequestBuilder<Drawable> request = Glide.with(duetHolder.coverImage)
                            .load(Uri.parse(info.image_url.get(0))).format(DecodeFormat.DEFAULT);
                    request = request.placeholder(getRandomColor(position));
                    request.into(duetHolder.coverImage);
                    turnPlayView.setmBitmap(null);
                    turnPlayView.setmBgBitmap(null);
                    turnPlayView.setVisibility(View.GONE);
                    loadCoverImages(duetHolder, info, position);
                }
            } else {
                // Single-image cover: any animation is stopped and hidden, since the holder may
                // have shown a paired cover before.
                if (duetHolder.turnPlayView != null) {
                    duetHolder.turnPlayView.stopDraw();
                    duetHolder.turnPlayView.setVisibility(View.GONE);
                }
                if (info.getImage_url() != null) {
                    ViewGroup.LayoutParams layoutParams = duetHolder.coverImage.getLayoutParams();
                    duetHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    final String imageUrl = info.getImage_url();
                    // On Samsung devices, JPEG URLs are requested with an explicit
                    // DecodeFormat.DEFAULT; all other URLs use the request's defaults.
                    if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && imageUrl != null && imageUrl.contains(".jpeg")) {
                        // Each load first marks the URL unloaded, then the listener updates
                        // BitmapLogHelper; returning false lets Glide go on to set the image or
                        // error state on the view as usual.
                        BitmapLogHelper.INSTANCE.markUnloaded(imageUrl);
                        RequestBuilder<Drawable> request = Glide.with(duetHolder.coverImage)
                                .load(Uri.parse(imageUrl)).format(DecodeFormat.DEFAULT);
                        request = request.placeholder(getRandomColor(position));
                        request.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoading(imageUrl);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoaded(imageUrl);
                                return false;
                            }
                        }).into(duetHolder.coverImage);
                    } else {
                        BitmapLogHelper.INSTANCE.markUnloaded(imageUrl);
                        RequestBuilder<Drawable> request = Glide.with(duetHolder.coverImage)
                                .load(Uri.parse(imageUrl));

                        request = request.placeholder(getRandomColor(position));
                        request.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoading(imageUrl);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                BitmapLogHelper.INSTANCE.markLoaded(imageUrl);
                                return false;
                            }
                        }).into(duetHolder.coverImage);
                    }
                }
            }
        }
    }

    private void loadCoverImages(final TrendViewHolder duetHolder, final RecorderRouterInfo info, final int position) {
        // Downloads start only if the holder still shows this item and the item has at least two
        // URLs; index 0 becomes the background key and index 1 the foreground key.
        if (info.getMode_id().equals(duetHolder.coverImage.getTag()) && info.getMode_id().equals(duetHolder.turnPlayView.getTag())) {
            if (info.image_url != null && info.image_url.size() >= 2) {
                // The two downloads run independently and each calls showCoverOnUiThread when
                // done; unless the other half was cached earlier, the first to finish finds one
                // bitmap and returns, and the second shows the pair.
                GlideUtil.download(duetHolder.turnPlayView.getContext(), info.image_url.get(0), new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<File> target, boolean isFirstResource) {
                        // A failed download records nothing, so the pair stays incomplete for this
                        // bind and the animation view stays hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull File resource, @NonNull Object model, Target<File> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        try {
                            FileInputStream fileInputStream = new FileInputStream(resource);
                            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                            // The key is set only after the file opens and decodes, so an
                            // exception while opening leaves it unset and the show step finds the
                            // pair incomplete.
                            info.bg_bmp = info.image_url.get(0);
                            bitmapCache.put(info.bg_bmp, info.bg_bmp, bitmap);
                            fileInputStream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        showCoverOnUiThread(duetHolder, info, position);
                        return false;
                    }
                });
                GlideUtil.download(duetHolder.turnPlayView.getContext(), info.image_url.get(1), new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull File resource, @NonNull Object model, Target<File> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        try {
                            FileInputStream fileInputStream = new FileInputStream(resource);
                            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                            info.fg_bmp = info.image_url.get(1);
                            bitmapCache.put(info.fg_bmp, info.fg_bmp, bitmap);
                            fileInputStream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        showCoverOnUiThread(duetHolder, info, position);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Synchronized on the adapter, so the two download callbacks enter this one at a time; the
     * drawing itself is posted to the UI thread.
     */
    protected synchronized void showCoverOnUiThread(final TrendViewHolder duetHolder, final RecorderRouterInfo duetInfo, final int position) {
        if (!duetInfo.getMode_id().equals(duetHolder.coverImage.getTag()) || !duetInfo.getMode_id().equals(duetHolder.turnPlayView.getTag())) {
            return;
        }

        if (duetInfo.cover_type > 0 && duetInfo.fg_bmp != null && duetInfo.bg_bmp != null &&
                bitmapCache.get(duetInfo.fg_bmp) != null && bitmapCache.get(duetInfo.bg_bmp) != null) {
            // Only a BaseActivity context is used to post; with any other context the pair stays
            // cached but unseen until the next bind finds it in the pool.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Read again when the Runnable runs: if the list now holds another mode id
                        // at this position, the pair is not drawn.
                        RecorderRouterInfo info = getRecorderInfo(position);
                        if (info != null && duetInfo != null &&
                                !TextUtils.isEmpty(info.getMode_id()) && !TextUtils.isEmpty(duetInfo.getMode_id()) &&
                                info.getMode_id().equals(duetInfo.getMode_id())){
                            duetHolder.turnPlayView.setmBitmap(bitmapCache.get(duetInfo.fg_bmp));
                            duetHolder.turnPlayView.setmBgBitmap(bitmapCache.get(duetInfo.bg_bmp));
                            duetHolder.turnPlayView.setVisibility(View.VISIBLE);
                            // Flag 1 starts the animation with startDraw(0); otherwise drawAfter
                            // is used, as in bindCover.
                            if ((duetInfo.turn_play_state & 1) == 1) {
                                duetHolder.turnPlayView.startDraw(0);
                            } else {
                                duetHolder.turnPlayView.drawAfter();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
            lastPosition = position;
        int type = 0;
        if(position >= 0 && position < getItemCount()) {
            List<RecorderRouterInfo> infos = getData();
            if (infos != null && infos.size() != 0 && position < infos.size()) {
                RecorderRouterInfo info = infos.get(position);
                // Any positive adType becomes the view type and plain items are 0, e.g. adType 2
                // selects the ad layout in onCreateViewHolder.
                if (info.adType > 0) {
                    type = info.adType;
                }
            }
        }
        return type;
    }

    @Override
    public ViewCacheHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 1 share the trend layout, so type 1 ads render with TrendViewHolder; type 2
        // gets the ad layout and any other type falls back to the trend layout.
        if (viewType == 0 || viewType == 1) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recorder_trend_item, parent, false);
            return new TrendViewHolder(layout);
        } else {
            if (viewType == 2) {
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.trend_ads_item, parent, false);
                TrendAdViewHolder holder = new TrendAdViewHolder(layout);
                // The ad manager is handed over only at creation, so setAdReporter must run before
                // type 2 holders are created for them to receive it.
                holder.setAdManager(adReporter);
                return holder;
            }
        }
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recorder_trend_item, parent, false);
        return new TrendViewHolder(layout);
    }

    private boolean handleTouch(final int position, final TrendViewHolder duetHolder, View view, final MotionEvent event) {
        LogUtils.debugWithTag("TrendAdapter", "action: " + event.getAction() + "x:" + event.getX() + "y:" + event.getY() + "postion: " + position);
        // bit 2 of turn_play_state marks the cover as pressed; it is cleared shortly after release
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RecorderRouterInfo info = getRecorderInfo(position);
                // Setting flag 2 and rebinding at once sends a paired cover into the pause path,
                // e.g. state 1 becomes 3.
                info.turn_play_state = info.turn_play_state | 2;
                bindCover(duetHolder, info, position);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The 300 ms delay holds the pause briefly after release; masking with 1 keeps
                // only flag 1, e.g. 3 becomes 1, and the rebind then restarts the animation if the
                // pair is cached.
                duetHolder.turnPlayView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecorderRouterInfo info = getRecorderInfo(position);
                        // Skips the rebind if the flag was cleared meanwhile, for instance by
                        // onViewDetachedFromWindow resetting the state to 0.
                        if (info != null && (info.turn_play_state & 2) == 2) {
                            info.turn_play_state = info.turn_play_state & 1;
                            bindCover(duetHolder, info, position);
                        }
                    }
                }, 300);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }

    @Override
    public int getItemCount() {
        // data must be non-null here, unlike in getRecorderInfo and isEmpty, which accept null.
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id does not follow an item that moves.
        return position;
    }

    public int getLastPosition(){
        return lastPosition;
    }

    public void clearCache() {
        // Items keep their bg_bmp and fg_bmp keys, but lookups then miss, so the next bind of a
        // paired cover downloads it again.
        bitmapCache.clear();
    }

    public boolean isEmpty(){
        List<RecorderRouterInfo> infos = data;
        return infos == null || infos.isEmpty();
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    public void setAdReporter(StreamAdManager adReporter) {
        this.adReporter = adReporter;
    }
}
