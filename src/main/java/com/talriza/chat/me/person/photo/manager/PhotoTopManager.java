/*
 * Sets up the photo page's title bar in onStop from the intent extras "userid" and "userName". The
 * title shows the user's name for other users and the last-30-days string for the signed-in user;
 * setTitle follows the same rule later. Back closes the activity, and share opens the recording
 * screen through PageRouter. showShareButton and setTitle need onStop to have run first.
 */
package com.talriza.chat.me.person.photo.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.recorder.activity.record.info.RecordParamInfo;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.net.R;

import app.lifecycle2.ActivityLifecycleLogger;
import navigation.PageRouter;

public class PhotoTopManager extends ActivityLifecycleLogger {

    private ImageView backButton;
    private TextView titleView;
    private ImageView shareButton;
    private View titleBackground;
    private View rootView;
    private String userId;
    private String userName;

    public PhotoTopManager(Context context) {
        super(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        rootView = getActivity().findViewById(com.talriza.chat.net.R.id.rl_photo_top);
        backButton = rootView.findViewById(R.id.iv_back);
        titleView = rootView.findViewById(R.id.tv_title);
        titleBackground = rootView.findViewById(com.talriza.chat.net.R.id.view_bg);
        Intent intent = getActivity().getIntent();
        userId = intent.getStringExtra("userid");
        userName = intent.getStringExtra("userName");

        // The signed-in user's own page always gets the last_30_days string, whatever name the
        // extras carry.
        if (!TextUtils.equals(CacheManager.getInstance().getUserCode(), userId)) {
            titleView.setText(userName);
        } else {
            titleView.setText(getActivity().getString(com.talriza.chat.net.R.string.last_30_days));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        shareButton = rootView.findViewById(com.talriza.chat.net.R.id.iv_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageRouter mRecordRouter = new PageRouter();
                if (getActivity() instanceof FragmentActivity) {
                    // The router is only opened from a FragmentActivity host, with
                    // ComeFrom.PROFILE_ALBUM as the origin.
                    mRecordRouter.open((FragmentActivity) getActivity(), "RecordRouterActivity",
                            null, 0, 0, ComeFrom.PROFILE_ALBUM, new RecordParamInfo(4));
                }
            }
        });
        if (titleBackground.getBackground() != null) {
            titleBackground.getBackground().mutate().setAlpha(25);
        }
    }

    /**
     * The share button is found in onStop, so calling this earlier fails.
     */
    public void showShareButton() {
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Empty titles are ignored, and the signed-in user's own page keeps the fixed string, so only
     * other users' titles can change.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (!TextUtils.equals(CacheManager.getInstance().getUserCode(), userId)) {
           titleView.setText(title);
        } else {
           titleView.setText(getActivity().getString(com.talriza.chat.net.R.string.last_30_days));
        }
    }
}
