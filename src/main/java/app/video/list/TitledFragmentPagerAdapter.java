/*
 * Supplies a view pager with fragments taken from a caller-owned list, using a separately set list
 * of titles. The page count and pages come straight from the fragment list, and titles come from
 * the same index in the title list. The flag given at construction decides whether the state of
 * each page's fragment is saved with the pager or thrown away.
 */
package app.video.list;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<Fragment> fragments;
    private boolean saveState;
    private List<String> titles;

    public TitledFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> list, boolean saveState) {
        // Behaviour value 1 is the framework's resume-only-current-fragment mode, so fragments on
        // pages that are off screen are held at a lower lifecycle state.
        super(fragmentManager, 1);
        this.fragments = list;
        this.saveState = saveState;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // setTitles must be called before the pager asks for any title. The title list must also
        // have at least as many entries as the fragment list, or the lookup throws for the missing
        // index.
        return this.titles.get(i);
    }

    @Override
    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    public void setTitles(List<String> list) {
        this.titles = list;
    }

    // Page state is only kept when enabled
    @Override
    public Parcelable saveState() {
        if (this.saveState) {
            // When saving is off, null goes back to the pager, so no saved fragment states reach a
            // later restoreState call.
            return super.saveState();
        }
        return null;
    }
}
