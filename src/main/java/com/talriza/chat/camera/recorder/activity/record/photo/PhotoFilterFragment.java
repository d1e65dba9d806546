/*
 * Fragment that inflates the photo filter layout and gets its PhotoFilterParam through its
 * arguments; it returns fixed values for page tracking and leaves all other behaviour to
 * BaseFragmentWithActivity.
 */
package com.talriza.chat.camera.recorder.activity.record.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.R;

import app.base.page.BaseFragmentWithActivity;

/**
 * 图片滤镜
 */
public class PhotoFilterFragment extends BaseFragmentWithActivity {


    /**
     * Writes the param into the caller's bundle under key_photo_params and uses that same bundle
     * as the arguments, so the bundle must not be null and the caller's copy is changed.
     */
    public static PhotoFilterFragment newInstance(PhotoFilterParam photoInfo, Bundle bundle) {
        PhotoFilterFragment fragment = new PhotoFilterFragment();
        bundle.putSerializable("key_photo_params", photoInfo);
        fragment.setArguments(bundle);
        return fragment;
    }


    public int getLayoutResId() {
        return R.layout.photo_filter_fragment;
    }

    public boolean shouldInitFragmentManager() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public boolean onBackPressedSupport() {

        return super.onBackPressedSupport();
    }

    @Override
    public String getClsName() {
        return PhotoFilterFragment.class.getSimpleName();
    }

    @Override
    public int getPageId() {
        return 105;
    }



    @Override
    protected boolean shouldTrackPv() {
        return true;
    }
}
