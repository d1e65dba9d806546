/*
 * Plays a video Uri passed in as intent data in a full-screen ExoPlayer view, with a title bar and
 * back and album buttons. onCreate restores or reads videoUri, builds the views, asks for storage
 * permission and calls checkUriAndPlay. That method finishes for anything but file or content
 * Uris; otherwise startPlayback sets the title, prepares a looping source and applies
 * timeBarEnabled. The storage permission result decides whether playback starts by itself and
 * whether controls show, and it also gates the album button. Leaving goes through
 * openAlbumOrReturn, which releases the player and, unless this was an internal launch with no
 * Uri, starts LaunchActivity.
 */
package com.talriza.chat.system.player;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.message.NotificationIntentHandler;
import com.talriza.chat.ui.activity.LaunchActivity;

import app.base.page.BasePageActivity;
import app.base.page.ComeFromTracker;
import app.permission.PermissionHelper;
import app.util2.AndroidUtils;
import permission.PermissionUtils2;

public class SystemVideoPlayerUI extends BasePageActivity implements View.OnClickListener {
    /**
     * Its controller is shown or hidden together with autoplay through applyTimeBarSetting.
     */
    private PlayerView playerView;
   ImageButton backButton;
   TextView titleView;

    /**
     * Created lazily by getPlayer and set back to null by releasePlayer, so callbacks check it for
     * null before use.
     */
    private SimpleExoPlayer player;
    /**
     * Comes from intent data, or from the "videoUri" bundle key after recreation.
     */
    private Uri videoUri;
    /**
     * Starts true, then is overwritten in onCreate by the storage request result and again in the
     * request-code-1002 callback.
     */
    private boolean timeBarEnabled = true;

    /**
     * Built on the first createMediaSource call and reused for later sources.
     */
    private DataSource.Factory dataSourceFactory;

    /**
     * Lazy creation means a call after releasePlayer builds a fresh player.
     */
    private Player getPlayer() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getApplicationContext(), new DefaultRenderersFactory(getApplicationContext()))
                    .setTrackSelector(new DefaultTrackSelector(getApplicationContext(),
                            new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory())).build();
        }
        return player;
    }

    @SuppressWarnings("deprecation")
    private String getPathFromUri(Uri uri) {
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // Returns null when the query gives no cursor. The path also stays null when there is no
        // first row or the column lookup throws, since that exception is caught.
        if (cursor == null) return null;

        String path = null;
        if (cursor.moveToFirst()) {
            try {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Reads videoUri at call time, so it must be set before this runs.
     */
    private com.google.android.exoplayer2.source.MediaSource createMediaSource() {
        if (dataSourceFactory == null) {
            dataSourceFactory =
                    new DefaultDataSourceFactory(
                            getApplicationContext(), getSourceTag(), null);
        }
        // The argument 10 is the minimum number of retries for a failed load before the error is
        // reported.
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(10))
                .createMediaSource(videoUri);
    }

    private void checkUriAndPlay() {
        if (videoUri == null
                || !(TextUtils.equals(videoUri.getScheme(), "file") || TextUtils.equals(videoUri.getScheme(), "content"))) {
            finish();
        } else {
            startPlayback();
        }
    }

    private void applyTimeBarSetting() {
        // One flag drives both settings: without storage permission the video neither starts by
        // itself nor shows controls.
        player.setPlayWhenReady(timeBarEnabled);
        playerView.setUseController(timeBarEnabled);
    }

    private void startPlayback() {
        try {
            String path = getPathFromUri(videoUri);
            if (!TextUtils.isEmpty(path)) {
                // The title is the last path segment, so "/sdcard/DCIM/a.mp4" becomes "a.mp4". A
                // slash at index 0 or no slash at all leaves the title unset.
                int index = path.lastIndexOf('/');
                if(index>0){
                    path = path.substring(index+1);
                    titleView.setText(path);
                }
            } else {
                // An empty or null path, or any exception while resolving it, falls back to the
                // default title string.
                titleView.setText(getResources().getString(R.string.play_system_default_title));
            }
        } catch (Exception e) {
            titleView.setText(getResources().getString(R.string.play_system_default_title));
        }

        // getPlayer must run first because the player field may still be null before the prepare
        // call.
        playerView.setPlayer(getPlayer());
        // Prepare the player with the source.
        player.prepare(createMediaSource());
        // REPEAT_MODE_ALL replays the video from the start when it ends.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // The controller hides after 3100 ms without interaction.
        playerView.setControllerShowTimeoutMs(3100);
        applyTimeBarSetting();
    }

    private void releasePlayer() {
        if (player != null) {
            // Stops before release, and nulling the field lets getPlayer rebuild it and makes the
            // null checks elsewhere skip.
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first; exitPlayer then passes a null Uri, so the
        // return-to-caller rule applies.
        super.onBackPressed();
        exitPlayer();
    }

    private void exitPlayer() {
        openAlbumOrReturn(null);
    }

    private void exitToAlbum() {
        // Goes through the superclass back press, then opens the album with the current videoUri
        // attached.
        super.onBackPressed();
        openAlbumOrReturn(videoUri);
    }

    private void openAlbumOrReturn(Uri fileUri) {
        releasePlayer();
        /*从内部打开，退出时直接finish。外部打开，则直接打开相册*/
        if (fileUri == null && getReferrer() != null && getReferrer().toString().contains(getPackageName())) {
            return;
        }

        Intent intent = new Intent(this, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Launch type 2; "intent_data_url" is added only when exitToAlbum supplies a Uri.
        intent.putExtra("intent_launch_type",2);
        if (fileUri != null) {
            intent.putExtra("intent_data_url", fileUri);
        }

        // Tags the intent with SYSTEM_ALBUM as its source before starting.
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, ComeFrom.SYSTEM_ALBUM);
        startActivity(intent);
    }

    private String getSourceTag() {
        // Passed to DefaultDataSourceFactory as the user-agent string.
        return "lannetro-system";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, which is why these window calls
        // come before super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);
        if (savedInstanceState == null) {
            readIntentData(getIntent());
            // The report runs only on a fresh start, not when the activity is recreated.
            NotificationIntentHandler.getInstance().reportMessageTabOpened();
        } else {
            String string = savedInstanceState.getString("videoUri", "");
            if (!TextUtils.isEmpty(string)) {
                videoUri = Uri.parse(string);
            }
        }
        // The layout must be set before the findViewById calls below can find their views.
        setContentView(R.layout.activity_story_web);

        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.titleFrontLayout);
        titleLayout.setVisibility(View.VISIBLE);
        // bringToFront keeps the title bar drawn above the player view.
        titleLayout.bringToFront();
        playerView = findViewById(R.id.video_view);
        playerView.setBackgroundColor(getResources().getColor(com.tornetra.common.R.color.black));
        backButton = (ImageButton)findViewById(R.id.backImageButton);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(com.talriza.chat.net.R.id.tv_title);

        findViewById(R.id.albumImageButton).setOnClickListener(this);

        // The request's boolean result becomes timeBarEnabled before playback is first configured
        // in checkUriAndPlay.
        timeBarEnabled = PermissionHelper.requestStorage(this);
        checkUriAndPlay();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed.
        releasePlayer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces videoUri; playback is not restarted here.
        readIntentData(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (player != null) {
            // Pauses on leaving the foreground. onResume sets playWhenReady to true again whenever
            // a player exists.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1002 updates timeBarEnabled and reapplies it if the player and view exist.
        // Request code 21 either goes on to the album or shows a toast pointing to settings.
        if (1002 == requestCode) {
            timeBarEnabled = PermissionUtils2.verifyPermissions(grantResults);
            if (player != null && playerView != null) {
                applyTimeBarSetting();
            }
        } else if (21 == requestCode) {
            if (PermissionUtils2.verifyPermissions(grantResults)) {
                exitToAlbum();
            } else {
                showToast(R.string.open_storage_by_settings);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveVideoUri(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getPageId() {
        return 54;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the same view within 1500 ms of the last one are ignored.
        if (AndroidUtils.isRepeatedClick(v, 1500L)) {
            return;
        }
        if (v.getId() == R.id.backImageButton) {
            onBackPressed();
        } else if (v.getId() == R.id.albumImageButton) {
            // Goes to the album right away only when requestStorage returns true.
            if (PermissionHelper.requestStorage(this)) {
                exitToAlbum();
            }
        }
    }

    private void readIntentData(Intent intent) {
        if (intent == null) {
            return;
        }
        videoUri = intent.getData();
    }

    private void saveVideoUri(Bundle outState) {
        if (outState != null) {
            // A null Uri is stored as "", which onCreate treats as absent.
            outState.putString("videoUri", videoUri == null ? "" : videoUri.toString());
        }
    }
}
