/*
 * Feeds a ViewPager from two parallel lists that it holds by reference, not by copy. The title
 * list sets the page count, and the same index picks the fragment.
 */
package app.ad.feed;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private List<T> fragments;
    private List<String> titles;

    @SuppressLint("WrongConstant")
    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<T> fragments) {
        // Behavior value 1 is the library's resume-only-current-fragment mode. The lint
        // suppression covers passing it as a literal.
        super(fm, 1);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // A missing list or a short list yields null for that page.
        if (fragments != null && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }
}
