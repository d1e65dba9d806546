/*
 * Supplies a ViewPager2 with one VideoPlayerFragment per MediaInfo item, handing each fragment its
 * item and page index; setItems is expected to run before pages are requested.
 */
package app.player;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.talriza.chat.camera.recorder.common.media.MediaInfo;

import java.util.ArrayList;

public class MediaPagerAdapter extends FragmentStateAdapter {

    private ArrayList<MediaInfo> items;

    public MediaPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    public void setItems(ArrayList<MediaInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero pages, so createFragment is not reached before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment createFragment(int i) {

        return VideoPlayerFragment.newInstance(items == null ? null : items.get(i), i);
    }
}
