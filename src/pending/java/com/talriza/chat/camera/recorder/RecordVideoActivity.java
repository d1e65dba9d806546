/*
 * Hosts a full-screen activity that keeps the screen on and switches between a camera-recording
 * fragment and an album fragment under two tabs, with exactly one tab selected and bold. onCreate
 * reads the optional upload parameters and source string from the launching intent. It then
 * reattaches any fragments the fragment manager already holds, shows the camera fragment,
 * registers a connection receiver and pushes itself onto ActivityStack. Back on the album tab
 * returns to the camera tab. Back on the camera tab finishes the activity at once, or through a
 * dialog when the camera fragment reports recorded content.
 */
package com.talriza.chat.camera.recorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.b.a.c;
import com.talriza.chat.R;
import com.talriza.chat.camera.util.AfPasterInfo;
import com.talriza.chat.util.ActivityStack;
import com.talriza.chat.util.ActivityUtils;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.receiver.ConnectionReceiver;

import java.util.List;

public class RecordVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView videoTab;
    private TextView albumTab;

    private CameraRecordFragment cameraFragment;
    private AlbumFragment albumFragment;
    private FragmentManager fragmentManager;

    /**
     * Source string from the "camera_from" extra; may be null, and it is copied into the default
     * upload info only when non-empty.
     */
    private String cameraFrom;
    /**
     * Left null when the intent has no "upload_video_param" extra, so callers of
     * getUploadVideoInfo must handle null and can fall back to getDefaultUploadInfo.
     */
    private AfUploadVideoInfo uploadVideoInfo;
    private AfUploadVideoInfo defaultUploadInfo;
    private ConnectionReceiver eventReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On API 26 and above the status bar is made transparent and the swipe-back theme is
        // applied; older versions get the theme without swipe back.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ActivityUtils.setTransparentStatusBar(this);
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar_SwipeBack);
        }else{
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar_NoSwipeBack);
        }

        // Window features must be requested before setContentView, because requestWindowFeature
        // fails once content has been added, so these calls stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display from timing out while this window is visible, for example during a
        // long recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        Intent intent = getIntent();
        if (intent.getSerializableExtra("upload_video_param") != null) {
            uploadVideoInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }
        cameraFrom = intent.getStringExtra("camera_from");
        initViews();
        // restoreFragments must run before switchFragment so that cameraFragment is non-null and,
        // after recreation, refers to the fragment the manager already holds rather than a new
        // one.
        restoreFragments();
        // Starts on the camera tab, matching the selection set in initViews; albumFragment is
        // still null here unless one was restored.
        switchFragment(cameraFragment, albumFragment, 1);
        initReceiver();
        // The activity is pushed onto ActivityStack so that the exit paths can finish it through
        // ActivityStack.finish(RecordVideoActivity.class).
        ActivityStack.getInstance().push(this);
    }

    public AfUploadVideoInfo getUploadVideoInfo() {
        return uploadVideoInfo;
    }

    /**
     * Builds the fallback upload info on the first call only and returns the same cached object
     * afterwards.
     */
    public AfUploadVideoInfo getDefaultUploadInfo() {
        if (defaultUploadInfo == null) {
            defaultUploadInfo = new AfUploadVideoInfo();
            if (!TextUtils.isEmpty(cameraFrom)) {
                defaultUploadInfo.camera_from = cameraFrom;
            }
        }
        return defaultUploadInfo;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.handleBundle(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.handleBundle(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Background music is paused here as well as on each back-press exit path, which covers
        // destruction that does not come through back.
        if(cameraFragment != null)
            cameraFragment.pauseBgm();
        Log.e("RecordVideoActivity", "onDestroy");
        // Balances the register made in onCreate; a null receiver is skipped.
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        c.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c.a(this);

    }

    private void initReceiver(){
        // The receiver is created once and reused if initReceiver runs again.
        if (eventReceiver == null) {
            eventReceiver = new ConnectionReceiver(this);
        }
        eventReceiver.register();
    }

    private void unregisterReceiver(){
        if(eventReceiver != null)
            eventReceiver.unregister();
    }

    private void initViews(){
        albumTab = findViewById(R.id.btn_local_album_text);
        videoTab = findViewById(R.id.btn_video);
        albumTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        // Initial tab state is video selected and bold, album unselected and normal. Whether
        // albumTab is selected is what onBackPressed tests to decide between switching tabs and
        // leaving.
        videoTab.setSelected(true);
        videoTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        albumTab.setSelected(false);
        albumTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

    }

    @Override
    public void onBackPressed() {
        // With no album fragment created or restored, the album tab has never been shown, so the
        // else branch goes straight to the exit logic.
        if(albumFragment != null) {
            // Back while the album tab is selected returns to the camera tab instead of leaving
            // the activity.
            if (albumTab.isSelected()) {
                switchFragment(cameraFragment, albumFragment, 1);
                videoTab.setSelected(true);
                albumTab.setSelected(false);
                videoTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                albumTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else {
                // Without recorded content the activity finishes at once. With content, a dialog
                // asks first: only its OK button pauses the music and finishes, while cancel
                // leaves everything as it is.
                if (!cameraFragment.hasRecordedContent()) {
                    if(cameraFragment != null)
                        cameraFragment.pauseBgm();
                    ActivityStack.getInstance().finish(RecordVideoActivity.class);
                } else {
                    new AlertDialog.Builder(this).a(R.string.record_exit_notify).a(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(cameraFragment != null)
                                cameraFragment.pauseBgm();
                            ActivityStack.getInstance().finish(RecordVideoActivity.class);
                        }
                    }).b(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).c();
                }
            }
        }else{
            if(!cameraFragment.hasRecordedContent()){
                if(cameraFragment != null)
                    cameraFragment.pauseBgm();
                ActivityStack.getInstance().finish(RecordVideoActivity.class);
            }else{
                new AlertDialog.Builder(this).a(R.string.record_exit_notify).a(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(cameraFragment != null)
                            cameraFragment.pauseBgm();
                        ActivityStack.getInstance().finish(RecordVideoActivity.class);
                    }
                }).b(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).c();
            }
        }
    }

    /**
     * Public entry to the album tab that does the same as a click on albumTab. It reports 100015,
     * creates the album fragment on first use, swaps it in and moves the tab highlight.
     */
    public  void showAlbum(){
        StatsReporter.report(100015);
        if(albumFragment == null){
            albumFragment = new AlbumFragment();
        }
        switchFragment(albumFragment, cameraFragment, 0);
        videoTab.setSelected(false);
        albumTab.setSelected(true);
        videoTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        albumTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        Log.e("RecordVideoActivity", "click album");
    }

    @Override
    public void onClick(View v) {
        // One listener serves both tabs; the clicked view is matched by identity.
        if (v == albumTab) {
            StatsReporter.report(100015);
            if(albumFragment == null){
                albumFragment = new AlbumFragment();
            }
            switchFragment(albumFragment, cameraFragment, 0);
            videoTab.setSelected(false);
            albumTab.setSelected(true);
            videoTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            albumTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            Log.e("RecordVideoActivity", "click album");
        } else if (v == videoTab) {
            if(cameraFragment == null)
                cameraFragment = new CameraRecordFragment();
            switchFragment(cameraFragment, albumFragment, 1);
            videoTab.setSelected(true);
            albumTab.setSelected(false);
            videoTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            albumTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            Log.e("RecordVideoActivity", "click camera");
        }

    }

    /**
     * Picks up, by type, the fragments the support manager still holds, for example after
     * recreation; if several of one type exist, the last in the list wins. A new camera fragment
     * is created when none is found, so cameraFragment is non-null afterwards, while albumFragment
     * may stay null until the album tab is first opened.
     */
    private void restoreFragments() {
        if(fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment instanceof CameraRecordFragment){
                    cameraFragment = (CameraRecordFragment) fragment;
                }else if(fragment instanceof AlbumFragment){
                    albumFragment = (AlbumFragment)fragment;
                }
            }
        }
        if(cameraFragment == null)
            cameraFragment = new CameraRecordFragment();
    }

    /**
     * Shows one fragment and hides the other in a single transaction. When show is non-null and
     * show.x() holds, it goes through transaction.c and show.f(true); otherwise it is added to
     * fragment_content. The hide fragment is touched only when it is non-null and hide.x() holds.
     */
    private void switchFragment(Fragment show, Fragment hide, int tag) {
        if(fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (show != null && show.x()) {
            transaction.c(show);
            show.f(true);
        } else {
            // The int tag becomes the fragment's string tag, "1" for the camera fragment and "0"
            // for the album fragment.
            transaction.a(R.id.fragment_content, show, "" + tag);
        }
        if (hide != null && hide.x()) {
            transaction.b(hide);
            hide.f(false);
        }
        transaction.e();
    }

    /**
     * Returns null rather than an empty list when there is no camera fragment, so callers must
     * check; once onCreate has run, restoreFragments has set one.
     */
    public List<AfPasterInfo> getPasterInfoList() {
       if(cameraFragment != null)
           return cameraFragment.getPasterList();
       return null;
    }
}
