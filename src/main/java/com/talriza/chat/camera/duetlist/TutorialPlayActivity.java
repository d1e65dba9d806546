/*
 * Plays one tutorial video in a DuetVideoPlayFragment. start checks the input and packs the
 * AfVideoInfo, a source tag and a ComeFrom into the launch intent. initData reads the video and
 * tag back from that intent and then builds the fragment. The fragment gets a DuetInfo whose
 * duet_video_id is "tutorial".
 */
package com.talriza.chat.camera.duetlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.duetlist.fragment.DuetVideoPlayFragment;
import com.talriza.chat.camera.recorder.bean.DuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import app.base.page.BaseActivity;
import app.base.page.ComeFromTracker;
import testing.MonkeyDetector;
import app.util2.ToastUtils2;

public class TutorialPlayActivity extends BaseActivity {

    public static String videoInfoExtra = "videoinfo";
    public static String comeFromExtra = "come_from";
    String comeFrom = "";
    private DuetVideoPlayFragment duetFragment;
    AfVideoInfo videoInfo;

    public static void start(Lifecycle lifecycle, Context context, AfVideoInfo videoInfo, String fromTAg, ComeFrom comeFrom) {
        // When MonkeyDetector.isUserMonkey() is true, start returns silently, with no activity and
        // no toast.
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        // A null video shows a toast through the lifecycle-aware ToastUtils2 and launches nothing.
        if (videoInfo == null) {
            ToastUtils2.getInstance().showToast(lifecycle, context, 2131887645);
            return;
        }
        Intent intent = new Intent(context, TutorialPlayActivity.class);
        intent.putExtra(comeFromExtra, fromTAg);
        // The video travels as a Serializable extra; initData reads it back with
        // getSerializableExtra and casts it.
        intent.putExtra(videoInfoExtra, videoInfo);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        context.startActivity(intent);
    }

    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Both fields are read only when the video extra is present. Otherwise videoInfo stays
        // null and comeFrom stays "", and the fragment is still created with those values.
        if (intent != null && intent.getSerializableExtra(videoInfoExtra) != null) {
            videoInfo = (AfVideoInfo) intent.getSerializableExtra(videoInfoExtra);
            comeFrom = (String) intent.getSerializableExtra(comeFromExtra);
        }
        initFragment(savedInstanceState);
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        setContentView(2131558500);
    }

    protected void initFragment(Bundle savedInstanceState) {
        // After recreation the restored fragment is kept, and duetFragment stays null in that
        // case.
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            DuetInfo duetInfo = new DuetInfo();
            duetInfo.duet_video_id = "tutorial";
            duetFragment = DuetVideoPlayFragment.newInstance(videoInfo, comeFrom, true, duetInfo);
            fm.beginTransaction().replace(R.id.fragment_container, duetFragment).commitNow();
        }
    }

}
