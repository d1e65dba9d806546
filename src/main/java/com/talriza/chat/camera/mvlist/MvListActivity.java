/*
 * Hosts the MV list screen. The static start methods put an origin string, an MV id, a default
 * image and an optional MvDetailInfo into the Intent, and on a fresh start initData reads them
 * back and shows either the online list fragment or the downloaded fragment, depending on network
 * availability. Both fragments share one container and are swapped by switchFragment, which adds
 * each fragment once and afterwards only shows or hides it. A ShareViewModel scoped to the
 * activity drives sharing through two LiveData observers and receives activity results. Finishing
 * and destroying the activity clear the shared MV view models.
 */
package com.talriza.chat.camera.mvlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.data.bean.MvDetailInfo;

import app.util2.AndroidUtils;

import app.stack.ActivityStack;

import app.mv.MvDetailViewModel;
import app.mv.ViewModelOwner;

import java.io.Serializable;

import kotlin.Pair;

import app.mv2.MvDownloadedFragment;
import app.mv2.MvListFragment;

import app.share.ShareViewModel;

import app.base.page.BaseActivity;
import app.base.page.ComeFromTracker;

public class MvListActivity extends BaseActivity {

    /**
     * These are filled only by initData on a fresh start; after a restore from saved state they
     * stay null.
     */
    private String cameraFrom;
    private String mvId;
    private String defaultImage;
    private Serializable mvInfo;

    private MvListFragment listFragment;

    private MvDownloadedFragment downloadedFragment;

    private FragmentManager fragmentManager;
    private ShareViewModel viewModel;

    /**
     * Does nothing if the fragment is null or has no context, and this overload never passes an
     * MvDetailInfo.
     */
    public static void start(Fragment fragment,String cameraFrom,String mvId,String defaultImage, ComeFrom comeFrom){
        if(fragment == null) return ;
        Context context = fragment.getContext();
        if(context == null) return ;
        Intent intent = new Intent(context,MvListActivity.class);
        putExtras(intent,cameraFrom,mvId,defaultImage, null);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent,comeFrom);
        fragment.startActivity(intent);
    }


    /**
     * Delegates with a null MvDetailInfo, so no "mvInfo" extra is written.
     */
    public static void start(Activity activity, String cameraFrom, String mvId, String defaultImage, ComeFrom comeFrom) {
        start(activity, cameraFrom, mvId, defaultImage, comeFrom, null);
    }

    public static void start(Activity activity, String cameraFrom, String mvId, String defaultImage,
                             ComeFrom comeFrom, MvDetailInfo mvInfo) {
        if(activity == null) return ;
        Intent intent = new Intent(activity, MvListActivity.class);
        putExtras(intent, cameraFrom, mvId, defaultImage, mvInfo);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        activity.startActivity(intent);
    }

    /**
     * camera_from is always written, even when it is null, while the id, image and info extras are
     * added only when non-empty or non-null, so the receiver gets null for the missing ones.
     */
    private static void putExtras(Intent intent,String cameraFrom,String mvId,String defaultImage, MvDetailInfo mvInfo) {
        intent.putExtra("camera_from", cameraFrom);
        if (!TextUtils.isEmpty(mvId)) {
            intent.putExtra("key_camera_mv_id", mvId);
        }
        if (!TextUtils.isEmpty(defaultImage)) {
            intent.putExtra("key_default_image", defaultImage);
        }
        if (mvInfo != null) {
            intent.putExtra("mvInfo",mvInfo);
        }
    }


    @Override
    protected void initArguments(Bundle outState) {
        setContentView(R.layout.activity_mv_list);
        // Registers this activity with ActivityStack; finish later calls clearActivityClass for
        // this class.
        ActivityStack.getInstance().onActivityCreated(this);
        setCameraActivity();
    }

    @Override
    protected void initView(Bundle outState) {
        // The null check stops a repeated initView call from adding a second pair of observers.
        if(viewModel == null) {
            viewModel = new ViewModelProvider(this).get(ShareViewModel.class);
            // The error-message LiveData is treated as carrying an MV id, and any non-empty value
            // opens sharing for that id.
            viewModel.getErrorMessage().observe(this, this::onMvIdChanged);
            viewModel.getShareResult().observe(this, this::onPairChanged);
        }
    }

    private void onMvIdChanged(String mvId) {
        if(!TextUtils.isEmpty(mvId) && viewModel != null) {
            viewModel.showShare(this,mvId);
        }
    }

    /**
     * Passes the pair on only when both the type and a non-empty content are present.
     */
    private void onPairChanged(Pair<Integer,String> data) {
        if(data == null) return ;
        Integer type = data.getFirst();
        String content = data.getSecond();
        if(type != null && !TextUtils.isEmpty(content) && viewModel != null ) {
            viewModel.handleShareResult(MvListActivity.this,data);
        }
    }

    @Override
    protected void initData(Bundle outState) {
        // With saved state this returns before reading extras or choosing a fragment, so the
        // fragments the FragmentManager restores stay as they are.
        if (outState != null) return;

        Intent intent = getIntent();
        cameraFrom = intent.getStringExtra("camera_from");
        mvId = intent.getStringExtra("key_camera_mv_id");
        defaultImage = intent.getStringExtra("key_default_image");
        mvInfo = intent.getSerializableExtra("mvInfo");
        // The instanceof check also rules out a missing extra, because null is never an instance.
        if(mvInfo instanceof MvDetailInfo) {
            MvDetailViewModel.getInstance(ViewModelOwner.getInstance()).setCurrentMv((MvDetailInfo)mvInfo);
        }
        fragmentManager = getSupportFragmentManager();
        // Network state is checked once here: with a connection the online list is shown,
        // otherwise the downloaded list.
        boolean networkAvailable = AndroidUtils.isNetworkAvailable();
        if (networkAvailable) {
            showList();
        }else {
            showDownloaded();
        }
    }

    /**
     * 展示“已下载”列表
     */
    public void showDownloaded() {
        if (fragmentManager != null) {
            // Looks up an instance already added under this tag so that a later call reuses it
            // instead of adding a duplicate; the tag must match the one passed to switchFragment.
            downloadedFragment = (MvDownloadedFragment) fragmentManager.findFragmentByTag("DownloadedFragment");
        }
        if (downloadedFragment == null) {
            downloadedFragment = new MvDownloadedFragment();
            downloadedFragment.setSource(cameraFrom,logComeFrom());
        }
        switchFragment(downloadedFragment, "DownloadedFragment", listFragment);
    }

    /**
     * 展示“列表”页面
     */
    public void showList() {
        if (fragmentManager != null) {
            listFragment = (MvListFragment) fragmentManager.findFragmentByTag("ListFragment");
        }
        if (listFragment == null) {
            listFragment = new MvListFragment();
            // The pending id and image are applied only to a newly created fragment, and a reused
            // one keeps what it had.
            listFragment.setCameraFrom(cameraFrom,logComeFrom());
            if (!TextUtils.isEmpty(mvId))
                listFragment.setPendingSource(mvId);
            if (!TextUtils.isEmpty(defaultImage))
                listFragment.setPendingPath(defaultImage);
        }
        switchFragment(listFragment, "ListFragment", downloadedFragment);
    }

    /**
     * 切换Fragment
     *
     * @param hideFragment 切换出去时需要进行隐藏的fragment，可为null
     */
    public void switchFragment(Fragment fragment, String tag, Fragment hideFragment) {
        // This fallback covers calls made when initData has not set the field, such as after a
        // restore.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // isAdded chooses between add and show, so an already added fragment is only shown and
        // keeps its state. Each path commits with commitAllowingStateLoss, so a switch made after
        // state is saved is not rejected but may be lost on restore.
        if (!fragment.isAdded()) {
            if (hideFragment != null) {
                transaction.hide(hideFragment).add(com.tornetra.common.R.id.container, fragment, tag).commitAllowingStateLoss();
            } else {
                transaction.add(com.tornetra.common.R.id.container, fragment, tag).commitAllowingStateLoss();
            }
        } else {
            if (hideFragment != null) {
                transaction.hide(hideFragment).show(fragment).commitAllowingStateLoss();
            } else {
                transaction.show(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(viewModel != null) {
            viewModel.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void finish() {
        // onDestroy clears the view models as well, so on a normal close clearMvViewModel runs
        // twice.
        super.finish();
        ViewModelOwner.getInstance().clearMvViewModel();
        ActivityStack.getInstance().clearActivityClass(MvListActivity.class);
    }


    @Override
    public void onBackPressed() {
        // While isVisible() on the downloaded fragment returns true, back goes to its navigateBack
        // instead of closing the activity.
        if (downloadedFragment != null && downloadedFragment.isVisible()) {
            downloadedFragment.navigateBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(viewModel != null) {
            // Stops the share view model's loop retry before the shared view models are cleared.
            viewModel.releaseLoopRetry();
        }
        ViewModelOwner.getInstance().clearMvViewModel();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    public String getCameraFrom() {
        return cameraFrom;
    }

    public Serializable getMvInfo() {
        return mvInfo;
    }

    public ComeFrom getComeFrom() {
        // Returns the same value that logComeFrom gave the fragments when they were created.
        return logComeFrom();
    }

    @Override
    public boolean isDarkStatusBar() {
        return true;
    }
}
