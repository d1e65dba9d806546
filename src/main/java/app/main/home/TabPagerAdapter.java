/*
 * Pager adapter that serves a caller-owned list of fragments with matching page titles, resumes
 * only the visible page, and keeps no saved fragment state.
 */
package app.main.home;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles;
    private List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        // behavior 1: only the current fragment is resumed
        super(fm, 1);
        this.titles = titles;
        this.fragments = fragments;
    }

    // page count
    @Override
    public int getCount() {
        return null == fragments ? 0 : fragments.size();
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs an entry at every position the fragment list covers, or this call throws.
        return titles.get(position);
    }

    // saved state
    @Override
    public Parcelable saveState() {
        // Returning null discards the state FragmentStatePagerAdapter would otherwise save, so
        // after recreation pages come from the list again.
        return null;
    }

    // fragment for a page
    @Override
    public Fragment getItem(int position) {
        if (fragments == null || position >= fragments.size()) return null;
        return fragments.get(position);
    }
}
