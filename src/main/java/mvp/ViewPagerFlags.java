package mvp;

/**
 * How the home page holds its tabs: in a ViewPager (swipe between tabs) when enabled, else by switching fragments in
 * a container. The pager is the default.
 */
public final class ViewPagerFlags {

    private ViewPagerFlags() {
    }

    public static boolean isViewPagerEnabled() {
        return true;
    }
}
