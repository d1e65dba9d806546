package com.talriza.chat.camera.recorder.activity.record;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.common.faceunity.FilterEnum;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import java.util.ArrayList;
import java.util.List;

import editor.EditorPasterHelper;
import app.editor2.EffectInfo;
import app.editor2.EffectManager2;
import editor.EffectSelectListener;

import app.util2.AndroidUtils;

import app.util2.ToastUtils2;

import json.JsonUtils;

import logging.Logger2;

import app.sticker4.StickerViewModel;

public class RecordVideoFragment extends BaseRecordFragment implements MediaPlayer.OnCompletionListener {

    private static Pair<Integer, Object> cachedPair = null;
    protected EffectManager2 editorController;
    public int effectId;
    public int selectedTab;
    protected int activeItemType;
    protected int stickerId;
    protected String pasterString;

    protected ImageView closeButton;
    protected ViewStub stubView;
    protected ImageView lastFrameView;
    private TextView completeView;
    public ImageView backButton;

    protected RecordRightMenuView rightMenuView;
    public RecordBottomMenuView bottomMenuView;
    private View bottomBarView;

    private final List<Sticker> stickerList;

    private Event1Min stEvent;

    public static MoreMenuSetting moreMenuSetting;

    protected ImageView animatedImageView;
    ValueAnimator heightAnimator;
    ValueAnimator marginAnimator;

    protected ValueAnimator zoomAnimator;

    private boolean hasBeautyHint;
    private View flyView;
    private int curLeftId;

    private int curRightId;
    private float percentage;
    private int lastFilterId;
    private boolean lastFilterType;
    private int lastStickerId;
    private long downloadClickTime;

    protected boolean isRecording;
    protected AfUploadVideoInfo uploadVideoInfo;
    protected StickerViewModel stickerViewModel;
    protected String videoId;
    protected EditorPasterHelper editorPasterHelper;
    private List<Bitmap> bitmapList;
    protected String recordParam;
    protected String recordExtra;
    protected long recordTime;
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;
    private Handler delayHandler;
    private EffectSelectListener concatListener;

    /**
     * cachedPair is static, so a pending value is shared by every instance. A second value that is
     * not a Pair, or that has mismatched element types, leaves stickerId and pasterString
     * unchanged, but downloadSticker still runs.
     */
    private void applyPendingEffect() {
        if (cachedPair == null) {
            return;
        }
        if (cachedPair.second instanceof Pair) {
            Pair pair = (Pair) cachedPair.second;
            if (pair.first instanceof Integer) {
                stickerId = (Integer) pair.first;
            }
            if (pair.second instanceof String) {
                pasterString = (String) pair.second;
            }
        }
        downloadSticker();
    }

    /**
     * When cachedPair.second is not an Integer, effectId keeps its old value and the download
     * check still runs.
     */
    private void applyPendingIndex() {
        if (cachedPair == null) {
            return;
        }
        if (cachedPair.second instanceof Integer) {
            effectId = (Integer) cachedPair.second;
        }
        downloadEffectIfNeeded();
    }

    private void commitLastEvent(boolean isSimultaneous, String duration, Sticker subSticker) {
        Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100056);
        event1Min.video_id = videoId;
        event1Min.item_id = String.valueOf(activeItemType);
        event1Min.item_type = isSimultaneous ? "1" : "0";
        event1Min.extra_2 = duration;

        if (subSticker != null) {
            event1Min.extra_1 = "" + subSticker.id;
            event1Min.rec_id = subSticker.rec_id;
            event1Min.alg = subSticker.alg;
            event1Min.activity_id = subSticker.logRecId;
            event1Min.duet_id = subSticker.logAlg;
        }

        StatisticsManager.getInstance().sendOrQueue(event1Min, true);
    }

    /**
     * For the reverse path, the event is held in stEvent rather than sent, and a sticker whose id
     * equals lastStickerId is skipped so that repeated selection yields one event. The other path
     * sends at once and resets lastStickerId to -1, so the same sticker can be reported again
     * afterwards.
     */
    private void reportStickerUsage(boolean isReverse, Sticker subSticker, int isVideoEquipment) {
        // Placeholder stickers return before anything else, so their cost time is not reset
        // either.
        if (stickerViewModel != null && stickerViewModel.isPlaceholder(subSticker)) {
            return;
        }
        if (isReverse && subSticker != null) {
            if (lastStickerId == subSticker.id) {
                return;
            }

            lastStickerId = subSticker.id;
            Event1Min event1Min = StatisticsManager.getInstance().createEventWithPlayerDetail(100172, createPvProvider());
            event1Min.item_type = "0";
            event1Min.item_id = subSticker.id + "";
            event1Min.rec_id = subSticker.rec_id;
            event1Min.alg = subSticker.alg;
            if (selectedTab == subSticker.id && uploadVideoInfo != null) {
                event1Min.activity_id = uploadVideoInfo.logRecId;
                event1Min.duet_id = uploadVideoInfo.logAlg;
            }
            event1Min.extra_2 = subSticker.getLogParentStickerId();
            event1Min.timeInMs = SystemClock.elapsedRealtime();
            event1Min.delay_time = subSticker.getCostTime();
            stEvent = event1Min;
        } else if (subSticker != null) {
            Event1Min event1Min = StatisticsManager.getInstance().createEventWithPlayerDetail(100172, createPvProvider());
            event1Min.item_type = "4";
            event1Min.item_id = subSticker.id + "";
            event1Min.extra_1 = isVideoEquipment + "";
            event1Min.delay_time = subSticker.getCostTime();
            event1Min.rec_id = subSticker.rec_id;
            event1Min.alg = subSticker.alg;
            if (selectedTab == subSticker.id && uploadVideoInfo != null) {
                event1Min.activity_id = uploadVideoInfo.logRecId;
                event1Min.duet_id = uploadVideoInfo.logAlg;
            }
            event1Min.extra_2 = subSticker.getLogParentStickerId();

            StatisticsManager.getInstance().sendOrQueue(event1Min, false);
            lastStickerId = -1;
        } else {
            lastStickerId = -1;
        }
        // Cost time is cleared after either path, so the next delay_time counts from zero.
        if (subSticker != null) {
            subSticker.setCostTime(0);
            if (stickerViewModel != null) {
                stickerViewModel.updateStickerUseTime(subSticker, 0);
            }
        }
    }

    /**
     * Posts message 92 to mainHandler two seconds ahead and preloads the sticker. The single
     * sticker is wrapped in a list because preDownloadStickers takes a list, and null does
     * nothing.
     */
    private void preDownloadSticker(Sticker subSticker) {
        if (subSticker != null) {
            mainHandler.sendEmptyMessageDelayed(92, 2 * 1000);
            List<Sticker> stickerList = new ArrayList<>();
            stickerList.add(subSticker);
            Logger2.INSTANCE.debug("BaseRecordManage", "latest Sticker begin to preDownload id= " + subSticker.id);
            VsAutoCleanManager.Companion.getInstance().getResource().preload(subSticker);
            stickerViewModel.preDownloadStickers(stickerList);
        }
    }

    /**
     * The animator's values must be Point instances, since the cast has no check.
     */
    private void moveViewToAnimatedPoint(ValueAnimator animation) {
        if (flyView != null) {
            Point animatedValue = (Point) animation.getAnimatedValue();
            flyView.setX(animatedValue.x);
            flyView.setY(animatedValue.y);
        }
    }

    private void clearModeTitleSelection() {
        if (completeView != null && !isPhotoMode) {
            completeView.setSelected(false);
        }
    }

    /**
     * The mode is always passed to modeController. The views refresh only when the mode changes,
     * or on every call while the old mode is 1. Mode 1 hides the bottom bar.
     */
    private void switchRecordMode(int mode, int oldMode) {
        modeController.setMode(mode);
        if (mode != oldMode || oldMode == 1) {
            rightMenuView.switchMode(mode);
            bottomBarView.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
            editorController.setMenuProgress(mode);
            bottomMenuView.setMode(mode);
            if (bottomMenuView.mRecordAlbumView != null) {
                bottomMenuView.mRecordAlbumView.changeMediaPic(VshowApplication.getInstance().getMediaInfo());
            }
        }
    }

    private void cancelPendingAnimations() {
        if (heightAnimator != null) heightAnimator.cancel();
        if (marginAnimator != null) marginAnimator.cancel();
        // Passing null removes every pending callback and message on delayHandler, not only one
        // kind.
        if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null);
        if (animatedImageView != null && animatedImageView.animate() != null) {
            animatedImageView.animate().cancel();
        }
    }

    private void onRecordButtonClick(View v) {
        // Clicks within 2000 ms of downloadClickTime, boundary included, are ignored. The same
        // guard appears in the other click handlers.
        if (SystemClock.elapsedRealtime() - downloadClickTime <= 2 * 1000) {
            return;
        }
        hideGuideIfNeeded();
        onFilterToggle(v);
    }

    private void onPreviewToggleClick(View v) {
        if (SystemClock.elapsedRealtime() - downloadClickTime <= 2 * 1000) {
            return;
        }
        // A pending beauty hint swallows exactly one click and clears itself.
        if (hasBeautyHint) {
            hasBeautyHint = false;
            return;
        }
        refreshStickerState();

        if (closeButton != null) {
            // The close button is toggled only inside these two activities. It is hidden while the
            // clicked view is selected.
            if (o1() instanceof RecordVideoActivity ||
                    o1() instanceof RecordDuetVideoActivity) {
                closeButton.setVisibility(v.isSelected() ? View.INVISIBLE : View.VISIBLE);
            }
        }
        refreshMenuState();
    }

    private void onCaptureModeClick(View v) {
        if (SystemClock.elapsedRealtime() - downloadClickTime <= 2 * 1000) {
            return;
        }
        checkDynamicSoAndStart(v.isSelected());
    }

    private void toggleFlash(View v) {
        // flash flips between 0 and 1. Any other value shows a toast and returns with nothing else
        // changed.
        if (menuConfig.flash == 0) {
            menuConfig.flash = 1;
        } else if (menuConfig.flash == 1) {
            menuConfig.flash = 0;
        } else {
            ToastUtils2.getInstance().show(o1(), R.string.msg_person_network_offline);
            return;
        }
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.page = UIEditorPage.RECORD_MENU;

        editorPasterHelper.setValue(UIEditorPage.RECORD_MENU, 0);
        concatListener.onEffectSelected(effectInfo);
        // The icon reflects the new flash value after the listener has been notified.
        rightMenuView.beautyIconView.setSelected(menuConfig.flash == 1);
    }

    private void openMoreMenu(View view) {
        if (SystemClock.elapsedRealtime() - downloadClickTime <= 2 * 1000) {
            return;
        }
        // A second guard on the view itself, also with a 2000 ms window.
        if (AndroidUtils.isRepeatedClick(view, 2000)) {
            return;
        }

        StatisticsManager.reportSimpleLaunch(100199);
        hideAllRecordViews(true, false);
        if (o1() instanceof RecordVideoActivity ||
                o1() instanceof RecordDuetVideoActivity) {
            closeButton.setVisibility(View.VISIBLE);
        }
        backButton.setVisibility(View.VISIBLE);

        editorController.showPage(u1(), UIEditorPage.RECORD_MENU, null, menuConfig);
        // Menu settings are applied only when moreMenuSetting has been set. Its visibility flag is
        // true only while nothing has been recorded yet (recordedDuration <= 0).
        if (moreMenuSetting != null) {
            editorController.applyMoreMenuSetting(moreMenuSetting);
            editorController.applyMoreMenuConfig(menuConfig);
            editorController.setMenuOpen(isPhotoMode);
            editorController.setMenuVisible(recordedDuration <= 0);
        }

    }

    private void openRecordMenu(View view) {
        //点击过快
        if (!AndroidUtils.isRepeatedClick(view, 2000)) {
            hideAllRecordViews(true, false);
            if (o1() instanceof RecordVideoActivity ||
                    o1() instanceof RecordDuetVideoActivity) {
                closeButton.setVisibility(View.VISIBLE);
            }
            backButton.setVisibility(View.VISIBLE);
        }

        EffectInfo effectInfo = new EffectInfo();
        effectInfo.page = UIEditorPage.RECORD_MENU;

        editorPasterHelper.setValue(UIEditorPage.RECORD_MENU, 2);
        concatListener.onEffectSelected(effectInfo);
    }

    private void onDynamicSoLoadFailed() {
        showToastRes(R.string.cm_download_failed_tips);
        DynamicSoManager.Companion.getInstance().requestHttpFailed();
    }

    /**
     * Applies the beauty item named by filterParams.getType() to the camera and mirrors its level
     * and on flag into beautyParams. The last argument is true when the panel is opening, when the
     * level is 0, or when the level rises from a stored 0. For example, a smoothing level going
     * from 0 to 30 passes true, while going from 20 to 30 passes false unless isOpen is set.
     */
    private void applyBeautyParams(EffectInfo effectInfo, boolean isOpen) {
        if (effectInfo.filterParams != null && cameraEngine != null) {
            switch (effectInfo.filterParams.getType()) {
                case 0:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.isOn, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyParams.mSmoothLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyParams.mSmoothLevel = effectInfo.filterParams.getLevel();
                    beautyParams.isSmoothOn = effectInfo.filterParams.isOn;
                    break;
                case 8:
                    // This item and the next always pass true and keep only the on flag, not the
                    // level.
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.isOn, effectInfo.filterParams.getLevel(), true);
                    beautyParams.isFaceRetouch = effectInfo.filterParams.isOn;
                    break;
                case 7:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.isOn, effectInfo.filterParams.getLevel(), true);
                    beautyParams.isBloom = effectInfo.filterParams.isOn;
                    break;
                case 3:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.isOn, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyParams.mLeanNoseLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyParams.mLeanNoseLevel = effectInfo.filterParams.getLevel();
                    beautyParams.isNoseLeanOn = effectInfo.filterParams.isOn;
                    break;
                case 9:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.isOn, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyParams.mContoursLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyParams.mContoursLevel = effectInfo.filterParams.getLevel();
                    beautyParams.isContoursOn = effectInfo.filterParams.isOn;
                    break;
                case 5:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.isOn, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyParams.mExpressionLinesLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyParams.mExpressionLinesLevel = effectInfo.filterParams.getLevel();
                    beautyParams.isSmilesFoldsOn = effectInfo.filterParams.isOn;
                    break;
                case 6:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.isOn, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyParams.mDarkCirclesLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyParams.mDarkCirclesLevel = effectInfo.filterParams.getLevel();
                    beautyParams.isPouchOn = effectInfo.filterParams.isOn;
                    break;
                case 1:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.isOn, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyParams.mWhitenLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyParams.mWhitenLevel = effectInfo.filterParams.getLevel();
                    beautyParams.isBrightensOn = effectInfo.filterParams.isOn;
                    break;
                case 4:
                    applyBeautyEffect(mapCameraCode(effectInfo.filterParams.getType()), effectInfo.filterParams.isOn, effectInfo.filterParams.getLevel(), isOpen || effectInfo.filterParams.getLevel() == 0 || (beautyParams.mWhitenTeethLevel == 0 && effectInfo.filterParams.getLevel() > 0));
                    beautyParams.mWhitenTeethLevel = effectInfo.filterParams.getLevel();
                    beautyParams.isWhitenTeethOn = effectInfo.filterParams.isOn;
                    break;
            }
        }
        // The beauty state is persisted even when nothing was applied
        AppPreferences.getInstance().setBeautyData(JsonUtils.toJson(beautyParams));
    }

    /**
     * Joins the non-null ids with commas and no trailing separator. For example, [3, null, 7]
     * gives "3,7", and a null or empty list gives "".
     */
    private String joinIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (id != null) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
        }
        return sb.toString();
    }

    /**
     * Each call removes the last sticker from stickerList, so successive calls report earlier
     * stickers and an empty list sends nothing.
     */
    private void reportLastStickerUsage(MediaInfo mediaInfo) {
        if (stickerList.size() <= 0) return;
        Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100277);
        event1Min.video_id = isPhotoMode ? videoId : null;
        event1Min.item_id = "" + activeItemType;
        // Whole seconds, truncated: a duration of 2500 gives "2".
        event1Min.extra_2 = "" + (mediaInfo.getDuration() / 1000);
        Sticker subSticker = stickerList.remove(stickerList.size() - 1);
        if (subSticker != null) {
            event1Min.extra_1 = "" + subSticker.id;
            event1Min.rec_id = subSticker.rec_id;
            event1Min.alg = subSticker.alg;
            event1Min.activity_id = subSticker.logRecId;
            event1Min.duet_id = subSticker.logAlg;
        }
        StatisticsManager.getInstance().sendOrQueue(event1Min, true);
    }

    private void showLastFrameThumbnail(boolean isCapturing) {
        if (isCapturing) {
            // An empty or null list leaves the thumbnail view as it is. Otherwise the newest
            // bitmap, the last in the list, is shown.
            if (this.bitmapList != null && this.bitmapList.size() > 0) {
                int index = this.bitmapList.size() - 1;
                Bitmap bitmap = this.bitmapList.get(index);
                lastFrameView.setImageBitmap(bitmap);
                lastFrameView.setVisibility(View.VISIBLE);
            }
        } else {
            lastFrameView.setVisibility(View.GONE);
        }
    }

    /**
     * The values are copied into the FilterEnum statics first so they are in place before
     * commitFilterChanges runs.
     */
    private void saveFilterState() {
        FilterEnum.lastFilterId = lastFilterId;
        FilterEnum.lastFilterPercent = percentage;
        FilterEnum.curRightId = curRightId;
        FilterEnum.curLeftId = curLeftId;
        FilterEnum.lastFilterType = lastFilterType;
        commitFilterChanges();
    }
}
