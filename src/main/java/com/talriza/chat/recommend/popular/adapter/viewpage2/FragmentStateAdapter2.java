package com.talriza.chat.recommend.popular.adapter.viewpage2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The page adapter base of the vertical video pager (VideoPagerAdapter): ViewPager2's
 * FragmentStateAdapter hosted by a fragment.
 */
public abstract class FragmentStateAdapter2 extends FragmentStateAdapter {

    public FragmentStateAdapter2(@NonNull Fragment fragment) {
        super(fragment);
    }
}
