/*
 * Binds one media file into a picker cell and turns a tap on it into a selection that the view
 * model receives. bind sets the duration label, thumbnail, masks and listeners on every recycle. A
 * thumbnail tap runs onSelectClicked, which rejects videos outside the allowed duration range and,
 * for videos, asks the transcoder on an io thread whether the file needs cropping.
 * handleSelectionResult then routes the video either to the crop flow or straight to the first
 * selection. The latest query is held in pendingCrop and cancelled by the next query or when the
 * invisible overlay detaches, while play icon taps open the item for editing instead.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.LannetroTranscoder;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;

import app.dialog3.RoundedOutlineProvider;
import app.imageselect.ImageSelectViewModel;
import app.norvolin.ShareConfig;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReference;

public class MediaSelectHolder extends RecyclerView.ViewHolder {

    private ImageView playIcon;

    private TextView durationText;

    private ImageView thumbnail;

    private View badgeView;

    /**
     * Created on the first video selection and added to the cell only once; its detach hook
     * cancels pendingCrop.
     */
    private SelectOverlayView overlayView;

    private View selectMask;

    private ImageView checkIcon;

    /**
     * Subscription of the latest crop query, replaced on each video tap and disposed by
     * cancelPendingCrop.
     */
    private Disposable pendingCrop;

    public MediaSelectHolder(@NonNull View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        durationText = itemView.findViewById(R.id.duration_text);
        badgeView = itemView.findViewById(R.id.short_video_badge);
        checkIcon = itemView.findViewById(R.id.check_box);
        playIcon = itemView.findViewById(R.id.icon_play);
        selectMask = itemView.findViewById(R.id.select_len_mask);
        float rounded = AndroidUtils.dpToPxInt(itemView.getContext(), 4);
        thumbnail.setOutlineProvider(new RoundedOutlineProvider(rounded));
        thumbnail.setClipToOutline(true);
        selectMask.setOutlineProvider(new RoundedOutlineProvider(rounded));
        selectMask.setClipToOutline(true);
        // Lets code that has only the item view read this holder back with getTag.
        itemView.setTag(this);
    }

    /**
     * Wraps the four ints returned by needCrop; the zero-filled array created first is always
     * replaced before returning. Any exception from the transcoder leaves the map step and reaches
     * onError.
     */
    private static AtomicReference<AtomicIntegerArray> queryCropSize(String target) throws Throwable {
        AtomicReference<AtomicIntegerArray> cropSize =
                new AtomicReference<>(new AtomicIntegerArray(new int[4]));
        cropSize.set(new AtomicIntegerArray(LannetroTranscoder.getInstance().needCrop(target)));
        return cropSize;
    }

    private void onSelectClicked(ImageSelectInfo selectInfo, boolean isVideo,
                                 boolean showCheckboxes,
                                 ImageSelectViewModel selectListener, View v) {
        // Videos with a duration below 3000 or above 1800000 are refused with a toast. A duration
        // of 2500 stops at the first check and 1800001 at the second, while images skip both
        // checks.
        if (selectInfo.getMediaInfo().duration < 3000 && isVideo) {
            ToastUtils2.getInstance().showToast(VshowApplication.getInstance(), R.string.chat_string_video_too_short);
            return;
        }
        if (selectInfo.getMediaInfo().duration > 1800000
                && isVideo) {
            ToastUtils2.getInstance().showToast(VshowApplication.getInstance(), R.string.common_string_help_chat_video_max_duration);
            return;
        }
        // In checkbox mode only an item already marked selected may go on. Any other item triggers
        // onSelectUnavailable and changes nothing.
        if (showCheckboxes && !selectInfo.selected) {
            if (selectListener != null) {
                selectListener.onSelectUnavailable();
            }

            return;
        }
        // From here the item is selected, so selectedTime always takes the current
        // elapsed-realtime value. Images are given a fixed duration of 3000.
        selectInfo.selected = true;
        if (!isVideo) {
            selectInfo.getMediaInfo().duration = 3000;
        }
        if (selectInfo.selected) {
            selectInfo.selectedTime = SystemClock.elapsedRealtime();
        } else {
            selectInfo.selectedTime = 0;
        }
        // With no view model nothing is queried or reported, though the item's fields have already
        // been changed above.
        if (selectListener != null) {
            if (isVideo) {
                // Adds the overlay so that detaching the cell cancels the query below, and
                // disposes any earlier query from this holder before a new one starts.
                attachOverlay(itemView);
                cancelPendingCrop();
                // [0] crop check result, [1] rotation, [2] width, [3] height
                Observable.just(
                        selectInfo.getMediaInfo().filePath).map(MediaSelectHolder::queryCropSize)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<AtomicReference<AtomicIntegerArray>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Saved before any result arrives, so cancelPendingCrop can stop
                                // this query while needCrop is still running.
                                pendingCrop = d;
                            }

                            @Override
                            public void onNext(AtomicReference<AtomicIntegerArray> cropSize) {
                                // Runs on the main thread. Rotation and size are copied onto
                                // MediaInfo before routing, so the crop flow or the selection sees
                                // the probed values.
                                selectInfo.getMediaInfo().rotation = cropSize.get().get(1);
                                selectInfo.getMediaInfo().width = cropSize.get().get(2);
                                selectInfo.getMediaInfo().height = cropSize.get().get(3);
                                handleSelectionResult(cropSize.get().get(0),
                                        selectListener, selectInfo);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A transcoder exception produces the same toast as an unknown
                                // crop result.
                                ToastUtils2.getInstance().showToast(VshowApplication.getInstance(), R.string.chat_string_video_transcode_failed);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                selectListener.setFirstSelection(selectInfo);
            }
        }
    }

    /**
     * Routes on the first needCrop value. CROP_NEED_CROP goes to setImageSelectInfo unless
     * CacheManager maps the file path to a compressed file that exists. CROP_NO_NEED_CROP goes to
     * setFirstSelection, and any other value only shows a toast.
     */
    private void handleSelectionResult(int cropCheckRet,
                                       ImageSelectViewModel selectListener, ImageSelectInfo selectInfo) {
        if (cropCheckRet == ShareConfig.CROP_NEED_CROP) {
            //如果需要裁剪，则走裁剪逻辑
            String compression = CacheManager.getInstance().getKeyValue(selectInfo.getMediaInfo().filePath);
            if (TextUtils.isEmpty(compression)) {
                selectListener.setImageSelectInfo(selectInfo);
            } else {
                //检查文件是否存在
                if (FileUtils2.fileExists(compression)) {
                    // The cached file replaces the source path, and the probed values are
                    // overwritten with 540 by 960 and rotation 0 before the item is selected.
                    selectInfo.getMediaInfo().setFilePath(compression);
                    selectInfo.getMediaInfo().width = 540;
                    selectInfo.getMediaInfo().height = 960;
                    selectInfo.getMediaInfo().rotation = 0;
                    selectListener.setFirstSelection(selectInfo);
                } else {
                    selectListener.setImageSelectInfo(selectInfo);
                }
            }
        } else if (cropCheckRet == ShareConfig.CROP_NO_NEED_CROP) {
            selectListener.setFirstSelection(selectInfo);
        } else {
            ToastUtils2.getInstance().showToast(VshowApplication.getInstance(), R.string.chat_string_video_transcode_failed);
        }
    }

    private void attachOverlay(View itemView) {
        // The instanceof check keeps children off a plain View, and the null check makes the
        // overlay a single child added once per holder.
        if (itemView instanceof ViewGroup && overlayView == null) {
            overlayView = new SelectOverlayView(itemView.getContext());
            ((ViewGroup) itemView).addView(overlayView);
        }
    }

    public void bind(Context context, ImageSelectInfo info, ImageSelectViewModel imageSelectViewModel,
                     boolean showCheckboxes) {
        // A missing item or MediaInfo hides the whole cell rather than leaving content from an
        // earlier bind visible.
        if (info == null || info.getMediaInfo() == null) {
            thumbnail.setVisibility(View.GONE);
            selectMask.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            boolean isImageFile = info.getMediaInfo().mimeType.startsWith("image");
            boolean isVideoFile = info.getMediaInfo().mimeType.startsWith("video");
            // A duration of 0 uses INVISIBLE rather than GONE, so the label keeps its space;
            // images get INVISIBLE too.
            if (isVideoFile && !isImageFile) {
                int dur = info.getMediaInfo().duration;
                if (dur == 0) {
                    durationText.setVisibility(View.INVISIBLE);
                } else {
                    durationText.setVisibility(View.VISIBLE);
                    AndroidUtils.setDurationText(durationText, dur);
                }
            } else {
                durationText.setVisibility(View.INVISIBLE);
            }
            // Cleared first so a recycled cell with no file path keeps no tap handler from the
            // previous item.
            thumbnail.setOnClickListener(null);
            MediaInfo mediaInfo = info.getMediaInfo();

            String videoPath = mediaInfo == null ? "" : mediaInfo.filePath;
            if (!TextUtils.isEmpty(videoPath)) {
                GlideUtil.loadMediaCover(thumbnail, videoPath, 0, 0);
                thumbnail.setOnClickListener(v -> {
                    onSelectClicked(info, isVideoFile, showCheckboxes, imageSelectViewModel,
                            v);
                });
            } else {
                thumbnail.setBackground(null);
            }

            // Opens the item for editing with editFrom 1, where MediaGridHolder uses 0. It does
            // nothing without a view model, in checkbox mode or while the loading state holds
            // true.
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageSelectViewModel != null) {
                        if (showCheckboxes) {
                            return;
                        }

                        if (imageSelectViewModel.getLoadingState() != null
                                && (Boolean) imageSelectViewModel.getLoadingState().getValue()) {
                            return;
                        }

                        if (isVideoFile) {
                            info.getMediaInfo().editFrom = 1;
                            imageSelectViewModel.setCurrentMedia(info.getMediaInfo());
                        } else {
                            info.getMediaInfo().editFrom = 1;
                            imageSelectViewModel.showPreview(thumbnail, info);
                        }
                    }
                }
            });
            // haveselected gives the translucent black mask with the check icon. Otherwise
            // checkbox mode covers the cell with translucent white and normal mode hides the mask.
            if (info.haveselected) {
                // 选择了蒙层处理
                selectMask.setBackgroundColor(Color.parseColor("#7D000000"));
                selectMask.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                if (showCheckboxes) {
                    selectMask.setBackgroundColor(Color.parseColor("#b3ffffff"));
                    selectMask.setVisibility(View.VISIBLE);
                } else {
                    selectMask.setVisibility(View.GONE);
                }

                checkIcon.setVisibility(View.GONE);
            }

            //视频的时长超过长视频处理
            if (info.getMediaInfo().duration > 1800000
                    && isVideoFile) {
                // 长视频蒙层显示处理
                selectMask.setBackgroundColor(Color.parseColor("#7D000000"));
                // This runs after the branch above, so a video above 1800000 always shows the
                // black mask without the check icon, even when haveselected is set.
                selectMask.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A missing or already disposed subscription is skipped, so both a new tap and the overlay
     * detach can call this repeatedly.
     */
    public void cancelPendingCrop() {
        if (pendingCrop != null && !pendingCrop.isDisposed()) {
            pendingCrop.dispose();
        }
    }

    /**
     * Invisible child of the item view. draw is empty, and its detach callback disposes any crop
     * query so no result is applied after the cell leaves the window.
     */
    private final class SelectOverlayView extends View {

        public SelectOverlayView(Context context) {
            super(context);
        }

        @Override
        @SuppressLint("MissingSuperCall")
        public void draw(Canvas canvas) {

        }

        @Override
        protected void onDetachedFromWindow() {
            cancelPendingCrop();
            super.onDetachedFromWindow();
        }
    }
}
