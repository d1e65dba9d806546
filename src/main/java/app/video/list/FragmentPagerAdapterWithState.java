/*
 * Declares a pager adapter that is always built with page-state saving switched on, and otherwise
 * inherits all paging and title behaviour.
 */
package app.video.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class FragmentPagerAdapterWithState extends TitledFragmentPagerAdapter {
    public FragmentPagerAdapterWithState(FragmentManager fragmentManager, ArrayList<Fragment> list) {
        super(fragmentManager, list, true);
    }
}
