/*
 * Launches and hosts the duet recording screen. The static start methods check the network, the
 * composer state and the mix-effect flag. They then pack the arguments into intent extras, which
 * addFragment hands unchanged to a DuetRecordFragment. The activity forwards touches and
 * EffectItem events to that fragment and keeps the mix video path across recreation through the
 * saved state. In onCreate it locks an auto-clean position keyed by its own hash, and finish and
 * onDestroy pass that same hash to the fragment's triggerAutoClean.
 */
package com.talriza.chat.camera.recorder.activity.record.duet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.lifecycle.Lifecycle;

import com.galviza.effect.dynamicso.DynamicSoManager;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.record.RecordVideoActivity;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;
import app.data.model.EffectItem;
import app.base.page.ComeFromTracker;
import app.dialog4.DuetRecordFragment;
import navigation.PageRouter;
import testing.MonkeyDetector;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class RecordDuetVideoActivity extends RecordVideoActivity {

    /**
     * Path of the source video, read from the intent in onCreate and replaced by the saved value
     * when a non-empty one was stored.
     */
    protected String mixVideoPath;
    /**
     * Bundle key under which onSaveInstanceState stores mixVideoPath and onCreate reads it back.
     */
    protected static  String MIX_VIDEO_URL_KEY = "mixVideoUrl";
    /**
     * Null until addFragment runs, and it stays null after recreation if the restored fragment is
     * not a DuetRecordFragment; every use checks for null first.
     */
    private DuetRecordFragment duetFragment;

    /**
     * Validates the request and opens the duet screen; a failed check shows a toast and returns
     * without starting anything. The checks run in order (network, composer, mix-effect flag), so
     * the first failing one decides the message.
     */
    public static void startDuetVideo(Lifecycle lifecycle, Context context, String videoPath,
                                String videoId, float duration, String musicId, List<HashTagInfo> hashtagInfo,
                                int mixEffectPreview,String cameraFrom, boolean needShortCut, int duetType, ComeFrom comeFrom, String userId,AfUploadVideoInfo videoParam) {
        // Monkey runs on debug builds return before any check or toast.
        if (MonkeyDetector.isUserMonkey() && DebugFlags.DEBUG) {
            return;
        }

        // An offline start is still allowed when a local copy exists: with no network and a path
        // to an existing file the check passes, while no network plus an empty or missing path
        // stops here.
        if (!NetworkUtils2.isNetworkAvailable(context) && (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists())) {
            ToastUtils2.getInstance().show(lifecycle, context, context.getString(com.talriza.chat.net.R.string.base_network_unavailable));
            return;
        }
        // A composition already in progress blocks a new recording.
        if (VideoComposer.getInstance().isComposing()) {
            ToastUtils2.getInstance().show(lifecycle, context, context.getString(R.string.music_7));
            return;
        }

        // Flag values 1 and 2 pass only when AppPreferences.isUserId accepts userId, and value 3
        // is refused whatever the user; any other value passes this step.
        if (AndroidUtils.containsInt(mixEffectPreview, 1, 2)
                && !AppPreferences.isUserId(userId)) {
            ToastUtils2.getInstance().show(lifecycle, context, context.getString(R.string.lannetro_record_135));
            return;
        } else if (AndroidUtils.containsInt(mixEffectPreview, 3)) {

            ToastUtils2.getInstance().show(lifecycle, context, context.getString(R.string.vip_1));
            return;
        }
        // Duplicates are removed only for a non-empty list; a null or empty list is passed on as
        // it is.
        if (hashtagInfo != null && hashtagInfo.size() > 0) {
            hashtagInfo = CommonUtils.removeDuplicateHashTags(hashtagInfo);
        }

        // These extra keys are what DuetRecordFragment receives, because addFragment passes the
        // whole extras bundle as its arguments; onCreate also reads the video path from the first
        // key.
        Intent intent = new Intent(context, RecordDuetVideoActivity.class);
        intent.putExtra("key_camera_mix_video_path", videoPath);
        intent.putExtra("camera_from", cameraFrom);
        intent.putExtra("key_camera_mix_video_id", videoId);
        intent.putExtra("key_camera_mix_duration", duration);
        intent.putExtra("key_camera_mix_music_id", musicId);
        intent.putExtra("key_camera_mix_hastag", (Serializable) hashtagInfo);
        intent.putExtra("key_camera_duet_type", duetType);
        intent.putExtra("KEY_NEED_SHORT_CUT", needShortCut);
        // Without a param the extra is left out rather than stored as null.
        if (videoParam !=null){
            intent.putExtra("upload_video_param", videoParam);
        }
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent,comeFrom);
        // A non-Activity context has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK here.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PageRouter.startActivity(context, intent);

    }

    @Override
    protected void addFragment(Bundle savedInstanceState) {
        // The fragment is only created on a fresh start. After recreation the restored fragment is
        // looked up again, and the null checks in the other methods allow for it being absent.
        if (savedInstanceState == null) {
            duetFragment = new DuetRecordFragment();
            Bundle bundle = getIntent().getExtras();
            duetFragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.duet_fragment, duetFragment)
                    .commitNow();
        } else if (getSupportFragmentManager().findFragmentById(R.id.duet_fragment) instanceof DuetRecordFragment) {
            duetFragment = (DuetRecordFragment) getSupportFragmentManager().findFragmentById(R.id.duet_fragment);
        }

    }

    /**
     * Every touch first asks an attached fragment to hide its guides and is then dispatched
     * normally, so the result is always the superclass's.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (duetFragment != null && duetFragment.isAdded()) {
            duetFragment.hideGuidesWhenIdle();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // triggerAutoClean is keyed by the activity's hash, while unInitPage is keyed by the fragment's
        // hash and its dynamic-so callback.
        super.finish();
        if (duetFragment != null){
            duetFragment.triggerAutoClean(hashCode());
            DynamicSoManager.Companion.getInstance().unInitPage(duetFragment.hashCode(), duetFragment.getDynamicSoCallback());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent path is the default, and a non-empty saved value overrides it after
        // recreation.
        mixVideoPath = getIntent().getStringExtra("key_camera_mix_video_path");
        if (savedInstanceState != null &&
                !TextUtils.isEmpty(savedInstanceState.getString(MIX_VIDEO_URL_KEY))) {
            mixVideoPath = savedInstanceState.getString(MIX_VIDEO_URL_KEY);
        }
        // Locks the auto-clean position with this activity's hash, the same key that finish and
        // onDestroy pass to triggerAutoClean.
        VsAutoCleanManager.Companion.getInstance().getContentVideo().setLockedPosition(this.hashCode());
    }

    @Override
    public boolean closeInMonkey() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // triggerAutoClean also runs in finish; it cleans at most once per fragment.
        if (duetFragment != null){
            duetFragment.triggerAutoClean(hashCode());
        }
    }

    /**
     * Only one effect is applied per event, in this order of precedence: sticker, then makeups,
     * then filter file. An item with both a sticker and a file applies only the sticker, and
     * events that arrive before the fragment exists are dropped.
     */
    @Override
    public void onEventMainThread(EffectItem arg) {
        if (arg != null && duetFragment != null){
            if (arg.getSticker() != null) {
                duetFragment.applySticker(arg.getSticker());
            } else if (arg.getMakeups() != null) {
                duetFragment.selectMakeup(arg.getMakeups());
            } else if (arg.getFile() != null) {
                duetFragment.applyFilterFromPath(arg.getFile());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The path is stored before calling the superclass so that onCreate can restore it.
        LogUtils.reportBundle(outState);
        outState.putString(MIX_VIDEO_URL_KEY, mixVideoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Same as startDuetVideo but with no upload param, so the upload_video_param extra is left
     * out.
     */
    public static void startDuetVideoWithoutInfo(Lifecycle lifecycle, Context context, String videoPath,
                                 String videoId, float duration, String musicId, List<HashTagInfo> hashtagInfo,int mixEffectPreview,
                                 String cameraFrom, boolean needShortCut, int duetType, ComeFrom comeFrom,String userId) {
        startDuetVideo(lifecycle,context, videoPath, videoId, duration, musicId, hashtagInfo, mixEffectPreview, cameraFrom, needShortCut, duetType, comeFrom, userId,null);
    }

    /**
     * Fixes the duration at 15000, turns the shortcut flag off and passes null for both userId and
     * the upload param.
     */
    public static void startDuetVideoDefaultDuration(Lifecycle lifecycle, Context context, String videoPath,
                                                     String videoId, String musicId, List<HashTagInfo> hashTagInfo,String cameraFrom,
                                       int mixEffectPreview, int duetType,ComeFrom comeFrom) {
        startDuetVideo(lifecycle, context, videoPath, videoId, 15000.0F, musicId, hashTagInfo, mixEffectPreview, cameraFrom, false, duetType,comeFrom,null,null);
    }



}
