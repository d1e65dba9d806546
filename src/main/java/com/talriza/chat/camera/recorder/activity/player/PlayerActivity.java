/*
 * Plays back a saved editing project full screen. onCreate reads the display size, the project
 * JSON path and an optional video parameter from the launching Intent, then binds the views and
 * builds the editor. initEditor parses the JSON into a config, hands its clips to a factory-made
 * IEditor and attaches that editor to the GLSurfaceView. It then calls startPlayback, which sizes
 * the surface from the output dimensions before playing. The editor field is shared by the
 * lifecycle callbacks: onPause and onResume pause and resume it, and onDestroy queues its release
 * on an app executor. Tapping either the back area or the video surface goes back.
 */
package com.talriza.chat.camera.recorder.activity.player;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.galviza.Clip;
import com.galviza.IEditor;
import com.galviza.IEditorListener;
import com.galviza.LannetroEditorConfig;
import com.galviza.LannetroEditorFactory;
import com.talriza.chat.R;

import app.base.page.BasePageActivity;
import app.storage2.JsonFileReader;
import executor.AppExecutors;

public class PlayerActivity extends BasePageActivity {

    private FrameLayout placeholderLayout;
    private FrameLayout backLayout;
    private View placeholderView;

    private GLSurfaceView glSurfaceView;
    private int screenWidth, screenHeight;
    private IEditor editor;
    /**
     * Passed to the editor before init; nothing in this class changes it from 100.
     */
    private int volume = 100;
    /**
     * Read only by the "recorder" test in updateLayout; nothing in this class assigns it.
     */
    private String sourcePage = "";
    /**
     * Set from the "project_json_path" extra in onCreate, before initEditor reads it.
     */
    private String projectJsonPath;
    /**
     * Stays null when the Intent has no "video_param" extra; updateLayout then returns without
     * touching the layout.
     */
    private AliyunVideoParam videoParam;

    /**
     * Copies the config's clip list into an array of the same size and order, because the factory
     * takes an array.
     */
    private Clip[] buildClips(LannetroEditorConfig editorConfig){
        Clip[] clips = new Clip[editorConfig.getClips().size()];
        for (int index = 0; index < editorConfig.getClips().size(); index++){
            clips[index] = editorConfig.getClips().get(index);
        }
        return clips;
    }

    /**
     * Must run after initViews so glSurfaceView is bound. If the JSON cannot be read into a
     * config, the activity finishes, editor stays null and playback is never started.
     */
    private void initEditor(){
        LannetroEditorConfig editorConfig = JsonFileReader.readJson(projectJsonPath, LannetroEditorConfig.class);
        if (editorConfig == null){
            finish();
            return;
        }
        // Every callback is empty, so preparation, state changes, errors and playback end cause
        // nothing on this page.
        editor = LannetroEditorFactory.createLannetroEditor(buildClips(editorConfig), this, new IEditorListener() {
            @Override
            public void onPlayPrepared() {
            }

            @Override
            public void onPlayStart(int lastPlayState) {
            }

            @Override
            public void onPlayState(boolean isPlaying) {
            }

            @Override
            public void onPlayError(int what) {
            }

            @Override
            public void onPlayEnd(int lastPlayState) {
            }

        });
        editor.setVolume(volume);
        editor.setFillBackgroundColor(Color.BLACK);
        // Volume and fill color are set before init attaches the editor to the surface; playback
        // is then started by startPlayback.
        editor.init(glSurfaceView, false, null);
        startPlayback();
    }

    /**
     * 根据视频旋转方向和视频原宽高判断视频是横向或竖向
     */
    private void updateLayout() {
        // Without the editor or the output size there is nothing to fit, so the surface keeps the
        // size from the layout file.
        if (editor == null || videoParam == null) {
            return;
        }

        // The cast requires the surface's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        int rotationDegree = editor.getRotation();
        float videoRatio = (float) editor.getVideoWidth()
                / (editor.getVideoHeight());
        boolean isHorizontal = false;
        int videoOutWidth = videoParam.getOutputWidth();
        int videoOutHeight = videoParam.getOutputHeight();
        // For a 90 or 270 degree rotation, the video counts as horizontal when the source frame
        // shape matches the output shape. For example, a 1920x1080 source with 1280x720 output
        // gives true, and so does a 1080x1920 source with 720x1280 output.
        if (rotationDegree == 90 || rotationDegree == 270) {
            if (videoRatio > 1) {
                isHorizontal = videoOutWidth > videoOutHeight;
            } else {
                isHorizontal = videoOutHeight > videoOutWidth;
            }
            // Since setting an already true flag changes nothing, the net result is true whenever
            // the output width is over 1.5 times its height, whatever the source page. For
            // example, 1280x720 gives 1.78.
            if ((!isHorizontal || !TextUtils.equals(sourcePage, "recorder"))
                    && (float) videoOutWidth / videoOutHeight > 1.5) {
                isHorizontal = true;
            }
        } else {
            // Without such a rotation only the output shape decides: 1280x720 (1.78) is
            // horizontal, while 720x720 and 720x1280 are not.
            isHorizontal = (float) videoOutWidth / videoOutHeight > 1.5;
        }

        float maxRatio = 1.5f;
        // Long side over short side, so orientation does not matter: 720x1280 gives 1.78 and
        // 720x960 gives 1.33.
        float ratio = Math.max(videoOutWidth, videoOutHeight)
                / (float) Math.min(videoOutWidth, videoOutHeight);
        // Near-square outputs and rotated horizontal ones get a height fitted to the screen width
        // at the output aspect. For example, a screen 1080 wide with 720x960 output gives
        // round(1080*960/720) = 1440.
        if (ratio < maxRatio || ((rotationDegree == 90 || rotationDegree == 270) && isHorizontal)) {
            layoutParams.height = Math.round((float) screenWidth * videoOutHeight / videoOutWidth);
        } else {
            if (isHorizontal) {
                layoutParams.height = Math.round((float) screenWidth * videoOutHeight / videoOutWidth);
            } else {
                // Integer math here. With a 1080x2340 screen and 720x1280 output, 1080*1280/720 =
                // 1920 is below 2340, so the surface becomes 1080x1920; a taller result fills the
                // parent height instead.
                if (screenWidth * videoOutHeight / videoOutWidth < screenHeight) {
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenWidth * videoOutHeight / videoOutWidth;
                } else {
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                }
            }
        }
        glSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Both the back area and the video surface call onBackPressed, so a tap on the video also
     * leaves. The placeholder views start hidden and nothing here shows them.
     */
    private void initViews() {
        backLayout = findViewById(R.id.iv_place_back);
        backLayout.setOnClickListener(this::onBackClick);
        placeholderLayout =  findViewById(R.id.fl_place_holder);
        placeholderView =  findViewById(R.id.player_view);
        glSurfaceView = findViewById(R.id.glsurfaceview_base);
        glSurfaceView.setOnClickListener(this::onCloseClick);

        placeholderView.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the executor task queued by onDestroy rather than inline.
     */
    private void releaseEditor() {
        if (editor != null) {
            editor.onDestroy();
        }
    }

    /**
     * Sizes the surface before play. When the editor is null this only logs.
     */
    private void startPlayback() {
        if (editor == null) {
            Log.e("PlayerActivity", "setupEditor is null");
            return;
        }
        updateLayout();
        editor.play();
    }

    /**
     * Window features and flags are applied before super.onCreate and setContentView, since
     * requestWindowFeature must come before content is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除titlebar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //沉浸式状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // Display size in pixels is read once here; updateLayout fits the surface to it.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();
        projectJsonPath = intent.getStringExtra("project_json_path");
        if(intent.getSerializableExtra("video_param") != null){
            videoParam = (AliyunVideoParam) intent.getSerializableExtra("video_param");
        }
        // initViews must come first because initEditor hands glSurfaceView to the editor.
        initViews();
        initEditor();
    }

    @Override
    protected void onDestroy() {
        // The editor's onDestroy is queued on an app executor instead of being called inline, so
        // it may run after this method returns.
        AppExecutors.getInstance().getVsExecutor().execute(() -> releaseEditor());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        editor.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        editor.resume();
    }

    private void onBackClick(View view){
        this.onBackPressed();
    }
    private void onCloseClick(View view){
        this.onBackPressed();
    }
    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        // Fixed page id reported to BasePageActivity.
        return 38;
    }
}
