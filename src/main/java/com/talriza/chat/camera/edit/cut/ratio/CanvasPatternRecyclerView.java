/*
 * Shows a horizontal strip of canvas patterns for video editing, downloads and unzips a pattern's
 * resources when it is picked, and tracks which patterns were seen on screen. A tap goes through
 * onPatternClicked to downloadPattern, which either reuses a cached zip or starts a download.
 * Either way it reaches unzipPattern on an io thread and sortPatternFiles on the main thread,
 * which stores the extracted paths as the pattern's tags and notifies the SelectListener. The
 * adapter's items are shared, mutable state: their selected flag means "downloading" and their
 * enabled flag means "chosen", and every change is followed by notifyDataSetChanged. initView must
 * run once before the list is used; setPatterns then replaces the placeholders, and visibility
 * changes start exposure polling or flush the exposure report.
 */
package com.talriza.chat.camera.edit.cut.ratio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.downloader.zipprocessor.ZipUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.ui.activity.home.bean.VideoCanvasPattern;
import com.tn.lib.view.YuanProgressBar;
import com.talriza.chat.camera.edit.widget.EdgeSpacingDecoration;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.camera.edit.bean.Flag;
import com.talriza.chat.camera.edit.bean.VideoCanvasBean;
import app.ui.recycler.GestureItemTouchListener;
import app.ui.recycler.ItemClickListener;
import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;
import json.JsonUtils;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CanvasPatternRecyclerView extends RecyclerView {
    private PatternAdapter adapter;

    private final LinearLayoutManager layoutManager;

    /**
     * Guards initView so the layout manager, decoration and click listener are attached only once.
     */
    private boolean initialized = false;

    private SelectListener selectListener;

    /**
     * Adapter index of the chosen pattern, or -1 for none; getItem(-1) returns null, so callers
     * can look it up without a range check.
     */
    private int selectedPosition = -1;

    /**
     * Patterns seen on screen since the last report, without duplicates; null until the first one
     * is recorded. reportExposure resets it to null after sending it.
     */
    private List<CameraEffectTypeId> exposedItems;

    private ExposureScrollListener exposureHelper;

    /**
     * Holds only the latest unzip subscription, because each unzipPattern call overwrites it;
     * onDestroy disposes that one.
     */
    private Disposable unzipDisposable;

    /**
     * Reset to 0 by initView and only increased in onPatternClicked, so the cache test there
     * (clickCount++ <= -1) stays false unless the counter overflows.
     */
    private int clickCount = 0;

    public CanvasPatternRecyclerView(Context context) {
        this(context, null);
    }

    public CanvasPatternRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasPatternRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Built here so the final field exists before initView hands it to setLayoutManager.
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
    }

    /**
     * All ten entries are the same premium instance, so getItemViewType gives them the placeholder
     * type and onPatternClicked ignores taps on them.
     */
    private List<VideoCanvasBean> getPlaceHolderPatterns() {
        List<VideoCanvasBean> patterns = new ArrayList<>();
        VideoCanvasBean placeHolder = new VideoCanvasBean(R.mipmap.default_videos);
        placeHolder.setPremium(true);
        for (int i = 0; i < 10; i++) {
            patterns.add(placeHolder);
        }
        return patterns;
    }

    /**
     * Creates the adapter lazily, so public methods such as clearSelected or selectPattern work
     * even before initView has attached it. The dp_4 radius drives both the Glide rounded-corner
     * transform and the pure-colour shape.
     */
    @Override
    public PatternAdapter getAdapter() {
        if (adapter == null) {
            int radius = getResources().getDimensionPixelSize(R.dimen.dp_4);
            adapter = new PatternAdapter(radius);
        }
        return adapter;
    }

    /**
     * Callback from ExposureScrollListener for a visible position; only favourite patterns are
     * recorded. Each id is stored once, with item_type "t_canvas_pattern", so a pattern that
     * scrolls in and out repeatedly is reported a single time.
     */
    private void recordExposure(int position, View targetView) {
        PatternAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        VideoCanvasBean pattern = adapter.getItem(position);
        if (pattern == null || !pattern.isFavorite()) {
            return;
        }
        CameraEffectTypeId item = new CameraEffectTypeId();
        item.item_id = "" + pattern.getCanvasId();
        item.item_type = "t_canvas_pattern";
        if (this.exposedItems == null) {
            this.exposedItems = new ArrayList<>();
        }
        for (CameraEffectTypeId exposedItem : this.exposedItems) {
            if (TextUtils.equals(exposedItem.item_id, item.item_id)
                    && TextUtils.equals(exposedItem.item_type, item.item_type)) {
                // already exposed
                return;
            }
        }
        this.exposedItems.add(item);
    }

    /**
     * Returns true only when a cached zip was unzipped; it returns false when a network download
     * was started. reportPatternSelect turns that result into extra_1 "0" or "1". view may be null
     * (from setPatterns), in which case progress is shown by rebinding.
     */
    private boolean downloadPattern(final View view, final VideoCanvasBean pattern, boolean isClick, boolean useCache) {
        String zipFile = pattern.getResourceUrl();
        List<String> tags = pattern.getTags();
        // Tags are only set after an earlier unzip, so the listener gets the already extracted
        // files at once; the code still continues to the cache or download step below.
        if (tags != null && tags.size() > 0) {
            if (selectListener != null && isClick) {
                selectListener.onPatternSelected(pattern);
            }
        }

        if (useCache) {
            File zip = FileDownloadManager.getInstance().getCachedFile(zipFile);
            // The cached zip is used only if it is readable and longer than 10.24 bytes, which
            // means 11 bytes or more.
            if (zip != null && zip.canRead() && zip.length() > 10.24f) {
                unzipPattern(zip, zipFile, pattern, isClick);
                return true;
            }
        }

        // selected doubles as "download in progress": bindPattern shows the progress bar from it
        // and starts at duration 0.
        pattern.setSelected(true);
        pattern.setDuration(0L);
        adapter.notifyDataSetChanged();

        FileDownloadManager.getInstance().download(zipFile, new DownloadListener() {
            @Override
            public void onProgress(long current, long total, long percent) {
                // The callback's total argument is what is stored in duration and drawn as
                // progress. The bar in the tapped view is updated directly. Without it, the view
                // holder is used, and otherwise a full rebind lets bindPattern read the stored
                // value.
                pattern.setDuration(total);

                //更新进度
                YuanProgressBar pb = null;
                ViewHolder holder = null;
                if (view != null) {
                    pb = view.findViewById(R.id.progress_bar);
                }
                if (pb != null) {
                    pb.setProgress((int) total);
                } else {
                    if (view != null) {
                        holder = getChildViewHolder(view);
                    }
                    if (holder instanceof PatternViewHolder) {
                        ((PatternViewHolder) holder).updateProgress(total);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onErrorCode(int code) {
                // Clears both download and chosen state so the item looks unselected again.
                pattern.setSelected(false);
                pattern.disable();
                adapter.notifyDataSetChanged();

                // Code 5 produces no toast. Other codes show a download notice when the network is
                // up, or a network-unavailable message when it is not.
                if (code != 5) {
                    if (AndroidUtils.isNetworkAvailable()) {
                        ToastUtils2.getInstance().show(getContext(), R.string.video_download_notice);
                    } else {
                        ToastUtils2.getInstance().show(getContext(),
                                com.talriza.chat.net.R.string.base_network_unavailable);
                    }
                }
            }

            @Override
            public void onComplete(File zip) {
                // The isClick flag is passed on, so only user taps notify the listener once
                // unzipping ends.
                unzipPattern(zip, zipFile, pattern, isClick);
            }
        });

        return false;
    }

    /**
     * Output path is canvasDir plus the cache key directly joined to the URL's last segment
     * without its extension. For example, key "k" and ".../abc.zip" give canvasDir/kabc.
     */
    private void unzipPattern(File zip, String zipFile, VideoCanvasBean pattern, boolean select) {
        Uri uri = Uri.parse(zipFile);
        final File decompressedFile = new File(FileUtils2.canvasDir,
                pattern.getCacheKey() + FileUtils2.removeExtension(uri.getLastPathSegment()));

        // The emitted 1 is only a carrier value. Extraction runs on the io scheduler and the
        // result is handled on the main thread, where the adapter may be touched.
        unzipDisposable = Single.just(1)
                .map(unused -> unzipFile(zip, decompressedFile, unused))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unused -> sortPatternFiles(decompressedFile, pattern, select, unused), throwable -> {
                    // On failure the download flag is cleared so the progress bar hides; the
                    // listener is not called.
                    LogUtils.errorWithTag("CanvasPatternRecyclerView", "UnZip Pattern error " + throwable);
                    pattern.setSelected(false);
                    adapter.notifyDataSetChanged();
                });
    }

    /**
     * Passes the input value through unchanged so it can sit inside the Single's map step.
     */
    private static Integer unzipFile(File zip, File decompressedFile, Integer unused) throws Throwable {
        ZipUtils.UnZipFolder(zip.getAbsolutePath(), decompressedFile.getAbsolutePath());
        return unused;
    }

    /**
     * One polling step. It stops when the view is hidden, when there is no helper, or once at
     * least one item has been recorded; otherwise it reschedules with one fewer try left.
     */
    private void checkExposure(final int checkCount) {
        if (getVisibility() == VISIBLE && exposureHelper != null) {
            exposureHelper.checkExposure(this);
            // 轮询了checkCount次都没有曝光，则停止定时器
            if (this.exposedItems == null || this.exposedItems.isEmpty()) {
                scheduleExposure(checkCount - 1);
            }
        }
    }

    /**
     * Polls every 50 ms until the count runs out; initExposure passes 100, which allows about five
     * seconds of tries.
     */
    private void scheduleExposure(int checkCount) {
        if (checkCount <= 0) {
            return;
        }
        postDelayed(() -> checkExposure(checkCount), 50L);
    }

    /**
     * A single file or an animated cover yields one path; a directory yields its collected image
     * paths. If collection throws, the tags are left as they were, but the download flag is still
     * cleared and the listener still called.
     */
    private void sortPatternFiles(final File decompressedFile, final VideoCanvasBean pattern, boolean select, Integer unused) throws Throwable {
        List<String> tags = new ArrayList<>();
        try {
            if (decompressedFile.isFile()) {
                tags.add(decompressedFile.getAbsolutePath());
            } else if (pattern.isAnimationCover()) {
                tags.add(decompressedFile.getAbsolutePath());
            } else {
                FileUtils2.collectImagePaths(decompressedFile, tags, false, true);
            }

            for (String tag : tags) {
                LogUtils.errorWithTag("CanvasPatternRecyclerView", "sort file " + tag);
            }
            pattern.setTags(tags);
        } catch (Exception e) {
            LogUtils.errorWithTag("CanvasPatternRecyclerView", "UnZip Pattern error " + e);
        }
        pattern.setSelected(false);
        adapter.notifyDataSetChanged();
        if (selectListener != null && select) {
            selectListener.onPatternSelected(pattern);
        }
    }

    /**
     * Premium items are swallowed with true. A new position disables the previous item, cancels
     * its download and starts the new one. Tapping the already chosen position returns false and
     * changes nothing.
     */
    private boolean onPatternClicked(PatternAdapter adapter, View view, int type, VideoCanvasBean pattern, int position) {
        LogUtils.errorWithTag("CanvasPatternRecyclerView", "select pattern " + position);
        if (pattern.isPremium()) {
            return true;
        }
        if (selectedPosition != position) {
            VideoCanvasBean prePattern = adapter.getItem(selectedPosition);
            if (prePattern != null) {
                prePattern.disable();
                cancelDownloadTaskByUrl(prePattern);
            }
            pattern.enable();
            // The post-increment runs first, so the first tap compares 0 <= -1, which is false,
            // and the cache is not consulted.
            boolean used = downloadPattern(view, pattern, true, clickCount++ <= -1);
            reportPatternSelect(pattern, used);
            adapter.notifyDataSetChanged();
            selectedPosition = position;
            return true;
        }
        return false;
    }

    /**
     * Event type 100215 with the canvas id, or "null" when no pattern is given. extra_1 is "0"
     * when a cached zip was used and "1" when a download began.
     */
    private void reportPatternSelect(VideoCanvasBean pattern, boolean used) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100215);
        event.item_type = "pattern";
        event.item_id = pattern == null ? "null" : pattern.getCanvasId() + "";
        event.extra_1 = used ? "0" : "1";
        StatisticsManager.getInstance().sendOrQueue(event, false);
    }

    /**
     * Nothing changes if the current position points at no item, for example when it is already
     * -1.
     */
    public void clearSelected() {
        PatternAdapter adapter = getAdapter();
        VideoCanvasBean lastSelected = adapter.getItem(selectedPosition);
        if (lastSelected != null) {
            lastSelected.disable();
            cancelDownloadTaskByUrl(lastSelected);
            selectedPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }

    public interface SelectListener {

        boolean onPatternSelected(VideoCanvasBean pattern);
    }

    /**
     * Safe to call repeatedly, because it is called from both setPatterns and setVisibility.
     * Removing the listener before adding it keeps a single registration, and each call restarts
     * polling with 100 tries. The 0.95 value is handed to the helper along with recordExposure.
     */
    public void initExposure() {
        if (exposureHelper == null) {
            exposureHelper = new ExposureScrollListener(0.95f, this::recordExposure);
        }

        removeOnScrollListener(exposureHelper);
        addOnScrollListener(exposureHelper);
        scheduleExposure(100);
    }

    /**
     * Returns false on any call after the first. The placeholder items fill the list until
     * setPatterns supplies real data.
     */
    public synchronized boolean initView(SelectListener selectListener) {
        if (initialized) {
            return false;
        }
        this.selectListener = selectListener;
        setLayoutManager(layoutManager);
        final PatternAdapter adapter = getAdapter();
        setAdapter(getAdapter());
        addItemDecoration(new EdgeSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.dp_24)));
        setItemAnimator(null);
        clickCount = 0;
        addOnItemTouchListener(new ItemClickListener<>(getContext(), adapter,
                ((view, type, item, position) -> onPatternClicked(adapter, view, type, item, position))));
        adapter.setItems(getPlaceHolderPatterns());
        initialized = true;
        return true;
    }

    public void onDestroy() {
        if (unzipDisposable != null && !unzipDisposable.isDisposed()) {
            unzipDisposable.dispose();
            unzipDisposable = null;
        }
    }

    /**
     * Runs one last visibility check so items now on screen are included. It then sends every
     * recorded item as JSON in event 100216 and drops the list, so the next showing starts with an
     * empty record.
     */
    public void reportExposure() {
        if (exposureHelper != null) {
            exposureHelper.checkExposure(this);
        }
        if (this.exposedItems != null) {
            Event1Min event = StatisticsManager.getInstance().createEventForType(100216);
            event.extra = JsonUtils.toJson(this.exposedItems);
            StatisticsManager.getInstance().sendOrQueue(event, false);
            this.exposedItems.clear();
            this.exposedItems = null;
        }
    }

    /**
     * Only moves the chosen mark and scrolls there; unlike a tap it starts no download. An unknown
     * id is logged and leaves the current choice unchanged.
     */
    public void selectPattern(int patternId) {
        final PatternAdapter adapter = getAdapter();
        int pos = adapter.indexOfPatternId(patternId);
        if (pos == -1) {
            LogUtils.errorWithTag("CanvasPatternRecyclerView", "selectTransition error, can not find position for pattern id " + patternId);
            return;
        }
        Flag lastTransition = adapter.getItem(selectedPosition);
        // remove select state
        if (lastTransition != null) {
            lastTransition.disable();
        }

        selectedPosition = pos;
        Flag newTransition = adapter.getItem(pos);
        if (newTransition != null) {
            newTransition.enable();
        }
        scrollToPosition(pos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the choice, wraps each pattern, and starts a background download or cache unzip for
     * the pattern whose id matches. With view null and isClick false, no listener call is made.
     * Items with a null id never match. If several match, each is downloaded and the last one
     * becomes the chosen position.
     */
    public void setPatterns(List<VideoCanvasPattern> patterns, final Integer selectedPatternId, boolean justShowCache) {
        PatternAdapter adapter = this.getAdapter();
        selectedPosition = -1;
        int i = 0;
        List<VideoCanvasBean> viewPatterns = new ArrayList<>();
        for (VideoCanvasPattern item : patterns) {
            VideoCanvasBean viewPattern = new VideoCanvasBean(item);
            viewPatterns.add(viewPattern);

            if (item.getCanvasId() != null && item.getCanvasId().equals(selectedPatternId)) {
                selectedPosition = i;
                downloadPattern(null, viewPattern, false, justShowCache);
                viewPattern.enable();
            }
            ++i;
        }
        // Scrolls before setItems runs; the layout manager applies the pending position at its
        // next layout pass.
        if (selectedPosition != -1) {
            scrollToPosition(selectedPosition);
        }
        adapter.setItems(viewPatterns);
        initExposure();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            initExposure();
        } else {
            reportExposure();
        }
    }

    /**
     * Cancels by resource URL, the same key download used, so an unfinished download of the
     * deselected pattern stops.
     */
    public void cancelDownloadTaskByUrl(VideoCanvasBean prePattern) {
        FileDownloadManager.getInstance().cancel(prePattern.getResourceUrl());
    }

    //----PatternAdapter----
    public static final class PatternAdapter extends RecyclerView.Adapter<PatternViewHolder>
            implements GestureItemTouchListener.ItemProvider<VideoCanvasBean> {
        /**
         * Owned by the adapter; setItems copies into this list rather than keeping the caller's
         * list.
         */
        private List<VideoCanvasBean> patterns = new ArrayList<>();
        private RoundedCorners roundTransform;
        private int radius;

        PatternAdapter(int radius) {
            this.radius = radius;
            this.roundTransform = new RoundedCorners(radius);
        }

        /**
         * Type 13 gets the default-pattern layout with a PlaceholderViewHolder, whose methods do
         * nothing. Types 11 and 12 share the regular item layout.
         */
        @Override
        public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // placeholder type
            if (viewType == 13) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_default, parent, false);
                PlaceholderViewHolder viewHolder = new PlaceholderViewHolder(view);
                return viewHolder;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transition_item, parent, false);
            return new PatternViewHolder(view);
        }

        /**
         * Null and premium items map to 13, pure colours to 11 and all others to 12.
         */
        @Override
        public int getItemViewType(int position) {
            VideoCanvasBean pattern = this.getItem(position);
            if (pattern == null || pattern.isPremium()) {
                return 13;
            }
            return pattern.isPureColor() ? 11 : 12;
        }

        @Override
        public void onBindViewHolder(PatternViewHolder holder, int position) {
            // Guards against a bind for a position past the current list size.
            if (position >= getItemCount()) {
                return;
            }
            holder.bindPattern(patterns.get(position), roundTransform, radius);
        }

        /**
         * Returns null for -1 and for any other out-of-range position. The explicit check lets
         * position == size through, and the catch turns that case into null.
         */
        @Override
        public VideoCanvasBean getItem(int position) {
            if (patterns == null) {
                return null;
            }
            if (position < 0 || position > this.patterns.size()) {
                return null;
            }
            try {
                return this.patterns.get(position);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        /**
         * Linear scan that returns the first matching index, or -1.
         */
        public int indexOfPatternId(int patternId) {
            if (patterns == null) {
                return -1;
            }
            int i = 0;
            for (VideoCanvasBean transition : patterns) {
                if (patternId == transition.getCanvasId()) {
                    return i;
                }
                ++i;
            }
            return -1;
        }

        public void setItems(List<VideoCanvasBean> patterns) {
            this.patterns.clear();
            this.patterns.addAll(patterns);
            this.notifyDataSetChanged();
        }

        /**
         * Child view ids given to the gesture item touch listener for this item.
         */
        @Override
        public int[] getChildIds(VideoCanvasBean pattern) {
            return new int[]{R.id.pattern_bg, R.id.pattern_loading};
        }

        @Override
        public void onViewRecycled(PatternViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return patterns.size();
        }
    }

    //---PatternViewHolder----
    public static class PatternViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View loadingView;
        YuanProgressBar progressBar;

        public PatternViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        protected void bindViews(View convertView) {
            this.loadingView = convertView.findViewById(R.id.selected_loading);//下载loading
            this.thumbnail = convertView.findViewById(R.id.pattern_bg);//背景icon
            this.progressBar = convertView.findViewById(R.id.progress_bar);//圆形进度条progressbar
        }

        /**
         * Three cover sources: a pure colour drawn as a rounded shape, a local resource when the
         * cover URL is empty, or a remote image. Each marks the pattern as downloaded once its
         * image is ready.
         */
        void bindPattern(final VideoCanvasBean pattern, Transformation<Bitmap> roundTransform, int radius) {

            String imgUrl = pattern.getCoverUrl();
            if (pattern.isPureColor()) {// 加载纯颜色背景
                // Eight values give the x and y radius for each of the four corners, all equal to
                // the adapter radius.
                float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
                ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
                drawable.getPaint().setColor(pattern.getColor());
                drawable.getPaint().setAntiAlias(true);
                drawable.getPaint().setStyle(Paint.Style.FILL);

                // The image drawable is removed so the coloured background is not hidden by an
                // earlier, recycled cover.
                this.thumbnail.setImageDrawable(null);
                this.thumbnail.setBackground(drawable);
                pattern.setDownloaded(true);
            } else if (TextUtils.isEmpty(imgUrl)) {
                // The listener returns false so Glide still puts the image into the view after the
                // pattern is marked downloaded.
                GlideHelper.with(this.thumbnail)
                        .load(pattern.getResId())
                        .transform(roundTransform)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                pattern.setDownloaded(true);
                                return false;
                            }
                        })
                        .into(this.thumbnail);
            } else {
                // Animated webp covers also get WebpDrawableTransformation, so every animation
                // frame is rounded like a still image.
                if(pattern.isAnimationCover() && imgUrl.endsWith(".webp")) {
                    GlideHelper.with(this.thumbnail)
                            .load(imgUrl)
                            .placeholder(R.mipmap.default_videos)
                            .transform(roundTransform)
                            .optionalTransform(WebpDrawable.class,new WebpDrawableTransformation(roundTransform))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    pattern.setDownloaded(true);
                                    return false;
                                }
                            }).into(this.thumbnail);
                } else {
                    GlideHelper.with(this.thumbnail)
                            .load(imgUrl)
                            .placeholder(R.mipmap.default_videos)
                            .transform(roundTransform)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    pattern.setDownloaded(true);
                                    return false;
                                }
                            }).into(this.thumbnail);
                }
            }
            LogUtils.errorWithTag("CanvasPatternRecyclerView", "bindTransition selected " + pattern.enabled);
            // The loading overlay marks the chosen pattern; premium items never show it.
            if (pattern.enabled && !pattern.isPremium()) {
                showLoading();
            } else {
                hideLoading();
            }

            // loading
            if (pattern.isSelected()) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) pattern.getDuration());
            } else {
                progressBar.setVisibility(View.GONE);
            }

        }


        void showLoading() {
            // Changes visibility only when needed, which skips a redundant call on every rebind.
            if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        void hideLoading() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        /**
         * Called from the download callback with the total value, which it also uses to make the
         * bar visible.
         */
        void updateProgress(long progress) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) progress);
            }
        }
    }

    /**
     * Used for view type 13. bindViews is called from the superclass constructor, so this empty
     * override leaves all fields null, and the other no-op overrides make sure they are never
     * read.
     */
    public static class PlaceholderViewHolder extends PatternViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindViews(View convertView) {

        }

        @Override
        void bindPattern(VideoCanvasBean pattern, Transformation<Bitmap> roundTransform, int radius) {

        }

        @Override
        void showLoading() {

        }

        @Override
        void hideLoading() {

        }

        @Override
        void updateProgress(long progress) {

        }
    }

    /**
     * Replaces every item with a single favourite entry built from a null argument.
     */
    public void showNetworkError() {
        List<VideoCanvasBean> patterns = new ArrayList<>();
        VideoCanvasBean placeHolder = new VideoCanvasBean(null);
        placeHolder.setFavorite(true);
        patterns.add(placeHolder);
        PatternAdapter adapter = this.getAdapter();
        adapter.setItems(patterns);
    }
}
