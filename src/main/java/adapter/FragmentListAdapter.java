/*
 * Hands ViewPager2 a list of fragments, one page for each fragment in the order addFragment added
 * them.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentStateAdapter {

    /**
     * Stays null until the first addFragment call, so getItemCount reports zero pages for a new
     * adapter.
     */
    private List<Fragment> extraFragments;

    public void addFragment(Fragment fragment) {
        if (extraFragments == null) {
            extraFragments = new ArrayList<>();
        }
        extraFragments.add(fragment);
    }

    public FragmentListAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        return extraFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return extraFragments != null ? extraFragments.size() : 0;
    }
}
