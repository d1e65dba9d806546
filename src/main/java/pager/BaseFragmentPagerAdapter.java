package pager;

import androidx.fragment.app.FragmentManager;

/**
 * A BasePagerAdapter whose page count comes from getPageCount().
 */
public abstract class BaseFragmentPagerAdapter extends BasePagerAdapter {

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract int getPageCount();

    @Override
    public int getCount() {
        return getPageCount();
    }
}
