package tabs;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a TabLayout to a ViewPager or a ViewPager2 (the upload page's album / camera / facebook tabs): attach() makes the
 * tabs follow the pager's pages (and its adapter changes when autoRefresh), detach() unlinks them.
 * For a ViewPager2 the tabs are rebuilt from the adapter on attach; the titles of the tabs the page added beforehand are
 * kept by position (a page beyond them gets an untitled tab).
 */
public class TabPagerMediator {

    private final TabLayout tabLayout;
    private final ViewPager viewPager;
    private final ViewPager2 viewPager2;
    private final boolean autoRefresh;
    private TabLayoutMediator mediator2;

    public TabPagerMediator(TabLayout tabLayout, ViewPager viewPager, boolean autoRefresh) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.viewPager2 = null;
        this.autoRefresh = autoRefresh;
    }

    public TabPagerMediator(TabLayout tabLayout, ViewPager2 viewPager2, boolean autoRefresh) {
        this.tabLayout = tabLayout;
        this.viewPager = null;
        this.viewPager2 = viewPager2;
        this.autoRefresh = autoRefresh;
    }

    public void attach() {
        if (viewPager2 == null) {
            tabLayout.setupWithViewPager(viewPager, autoRefresh);
            return;
        }
        if (mediator2 != null) {
            mediator2.detach();
        }
        final List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            titles.add(tab == null ? null : tab.getText());
        }
        mediator2 = new TabLayoutMediator(tabLayout, viewPager2, autoRefresh,
                (tab, position) -> tab.setText(position < titles.size() ? titles.get(position) : null));
        mediator2.attach();
    }

    public void detach() {
        if (viewPager2 == null) {
            tabLayout.setupWithViewPager(null);
            return;
        }
        if (mediator2 != null) {
            mediator2.detach();
            mediator2 = null;
        }
    }
}
