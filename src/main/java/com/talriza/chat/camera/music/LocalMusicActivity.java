/*
 * Shows a local music list only once audio permission is held, requesting it otherwise and
 * retrying on every resume. The list fragment is built from the launching intent's title and id
 * extras and placed in the content frame. The page records whether music was playing when paused
 * and calls the fragment's pauseOrPlay on the next resume if it was. The fragment's callbacks are
 * unregistered on destroy.
 */
package com.talriza.chat.camera.music;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import com.talriza.chat.camera.music.util.MusicPermissionUtil;

import app.base.page.BaseClickActivity;

import app.music2.MusicFragment;

public class LocalMusicActivity extends BaseClickActivity {
    private ToolBar toolBar;
    private MusicFragment musicFragment;
    private FragmentManager fragmentManager;
    private FrameLayout contentFrame;

    /**
     * Only written in onPause while the fragment exists, so it stays false until a fragment has
     * been created and paused once.
     */
    private boolean wasPlayingOnPause;
    private boolean musicFragmentShown = false;

    private void showMusicFragment() {
        // Called from both onCreate and every onResume, so this flag makes the fragment setup run
        // at most once per activity instance; a denied permission leaves the flag false so a later
        // resume can retry.
        if (musicFragmentShown || !MusicPermissionUtil.INSTANCE.hasAudioPermission(this)) {
            return;
        }
        musicFragmentShown = true;
        if (musicFragment == null) {
            // Missing extras come back as null and are passed on unchanged in the arguments
            // bundle.
            String musicTitle = getIntent().getStringExtra("INTENT_MUSIC_TITLE");
            String musicId = getIntent().getStringExtra("INTENT_MUSIC_ID");
            musicFragment = new MusicFragment();
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_MUSIC_TITLE", musicTitle);
            bundle.putString("INTENT_MUSIC_ID", musicId);
            musicFragment.setArguments(bundle);
            musicFragment.setListType(-250);
            replaceContentFragment(musicFragment);
        }
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        return 9;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymusic);
        setTranslucentStatus(true, true);
        initToolBar();
        contentFrame = (FrameLayout) findViewById(R.id.content);
        if (MusicPermissionUtil.INSTANCE.hasAudioPermission(this)) {
            showMusicFragment();
        } else {
            MusicPermissionUtil.INSTANCE.checkAudioPermission(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicFragment != null) {
            musicFragment.unregisterCallbacks();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (musicFragment != null) {
            wasPlayingOnPause = musicFragment.isMusicPlaying();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is only forwarded here; the fragment is shown by the showMusicFragment call
        // in onResume.
        MusicPermissionUtil.INSTANCE.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume playback that was active when the page was paused
        if (musicFragment != null && wasPlayingOnPause) {
            musicFragment.pauseOrPlay();
        }
        // Runs after the playback check, so on a first resume after permission is granted there is
        // no fragment yet and pauseOrPlay is skipped.
        showMusicFragment();
    }

    private void initToolBar() {
        toolBar = (ToolBar) findViewById(R.id.toolbar);
        toolBar.setTitleText(R.string.mytracks);
        toolBar.setIvBackOnClickListener(view -> onBackClicked(view));
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void replaceContentFragment(Fragment fragment) {
        // The manager is looked up lazily on first use and cached for later replacements.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, fragment);
        // The commit is scheduled rather than applied immediately, and replace removes whatever
        // fragment already occupies the content container.
        transaction.commit();
    }
}
