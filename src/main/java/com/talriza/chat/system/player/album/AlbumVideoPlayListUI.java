/*
 * Full-screen host for AlbumVideoListFragment that turns a video picked there into a crop launch.
 * It observes two streams on an activity-scoped AlbumVideoViewModel: a finish event that closes
 * the page, and the selected MediaInfo. A selection is stored and passed to checkAndCropVideo once
 * storage permission is granted, either at once or from onRequestPermissionsResult.
 * checkAndCropVideo turns away short clips and a busy composer, releases the PlayerManager player,
 * and starts SpeedVideoCropActivity with the file path. finish also releases PlayerManager.
 */
package com.talriza.chat.system.player.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.recorder.activity.crop.SpeedVideoCropActivity;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import java.util.ArrayList;

import albumlist.AlbumVideoListFragment;
import albumlist.AlbumVideoViewModel;
import app.base.page.BasePageActivity;
import app.base.page.ComeFromTracker;
import app.permission.PermissionHelper;
import app.player.PlayerManager;
import app.util2.ToastUtils2;
import permission.PermissionUtils2;
import testing.MonkeyDetector;

public class AlbumVideoPlayListUI extends BasePageActivity {
    private AlbumVideoViewModel viewModel;
    /**
     * Set by handlePermittedSelection and read by the permission callback; it is never cleared, so
     * a later grant uses the most recent selection.
     */
    private MediaInfo mediaInfo;

    @Override
    public void finish() {
        super.finish();
        // Releasing after super.finish makes sure the player is freed whenever this page closes.
        PlayerManager.getInstance().release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_video_play_list);
        // Scoped to this activity, so any fragment asking the activity's provider gets this same
        // instance.
        viewModel = new ViewModelProvider(this).get(AlbumVideoViewModel.class);
        // Both observers are tied to this activity's lifecycle and stop delivering once it is
        // destroyed.
        viewModel.getFinishEvent().observe(this, aBoolean -> handleFinish(aBoolean));

        viewModel.getSelectedMedia().observe(this, mediaInfo -> handlePermittedSelection(mediaInfo));
        setupFragment(savedInstanceState);
        setCameraActivity();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant for request code 1002 retries the crop for the stored selection, if there is
        // one; a denial shows a toast pointing to settings.
        if (1002 == requestCode) {
            if (PermissionUtils2.verifyPermissions(grantResults)) {
                if (mediaInfo != null) {
                    checkAndCropVideo(mediaInfo);
                }
            } else {
                showToast(R.string.open_storage_by_settings);
            }
        }
    }

    @Override
    public int getPageId() {
        return 67;
    }

    private void setupFragment(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Defaults to 0 when the intent or the extra is missing.
        int position = 0;
        if (intent != null) {
            position = intent.getIntExtra("intent_key_position", 0);
        }

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it itself. commitNow applies the change synchronously.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.tornetra.common.R.id.container, AlbumVideoListFragment.newInstance(null, position))
                    .commitNow();
        }
    }


    public static void start(Fragment fragment, ArrayList<MediaInfo> mediaInfo, int position) {
        Intent intent = new Intent(fragment.getContext(), AlbumVideoPlayListUI.class);
        // Only the position is forwarded, under "intent_key_position", which setupFragment reads.
        intent.putExtra("intent_key_position", position);
        fragment.startActivity(intent);
    }

    private void checkAndCropVideo(MediaInfo mediaInfo) {
        String videoPath = mediaInfo.filePath;
        // For example, a duration of 2999 shows the short-video tip for 5000 ms, while 3000 goes
        // on to the composer check.
        if (mediaInfo.duration < 3 * 1000) {
            ToastUtils2.getInstance().showWithDuration(getApplicationContext(), R.string.short_video_duration_tip_short, 5000);
        } else {
            // A busy composer stops here with a toast, before the player is released.
            if (VideoComposer.getInstance().isComposing()) {
                ToastUtils2.getInstance().showInActivity(this, R.string.engine_over_max);
                return;
            }
            // release player
            PlayerManager.getInstance().release();

            // This return comes after the player has already been released, so no crop screen
            // opens in that case.
            if (MonkeyDetector.isUserMonkey()) {
                return;
            }

            AfUploadVideoInfo mVideoInfo = new AfUploadVideoInfo();

            Intent intent = new Intent(AlbumVideoPlayListUI.this, SpeedVideoCropActivity.class);
            intent.putExtra("upload_video_param", mVideoInfo);
            intent.putExtra("video_path", videoPath);
            // The crop screen receives an empty upload info, the video path, from-type 2 and
            // ME_UPLOAD as its source.
            intent.putExtra("key_from_type", 2);
            ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, ComeFrom.ME_UPLOAD);
            startActivity(intent);
        }
    }

    private void handleFinish(Boolean isSelectedVideo) {
        // Null or false events are ignored; only true closes the page through onBackPressed.
        if (isSelectedVideo != null && isSelectedVideo) {
            onBackPressed();
        }
    }

    private void handlePermittedSelection(MediaInfo mediaInfo) {
        // Null selections are ignored and leave the stored mediaInfo unchanged.
        if (mediaInfo == null)
            return;
        // kept for the permission callback
        this.mediaInfo = mediaInfo;
        // When requestStorage returns false, the crop waits for the request-code-1002 callback
        // instead.
        if (PermissionHelper.requestStorage(AlbumVideoPlayListUI.this)) {
            checkAndCropVideo(mediaInfo);
        }
    }
}
