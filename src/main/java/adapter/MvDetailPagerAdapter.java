/*
 * Feeds MvPlayFragment pages to a pager from an ordered list of videos, with mvIdMap keeping
 * addAll and addMv from adding an id twice. getItem wraps the requested position around the list
 * and flags the last video. resetWithList either replaces or extends the list, depending on
 * whether the given video is in the new batch.
 */
package adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.utils.MvResourceDownloader;
import com.talriza.chat.utils.MvPlayerHelper;
import app.mv2.MvPlayFragment;
import pager.BaseFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvDetailPagerAdapter extends BaseFragmentPagerAdapter {
    private HashMap<String, MvResourceDownloader> viewStates = new HashMap<>();
    private HashMap<String, MvPlayerHelper> listStates = new HashMap<>();
    private int selectedIndex = -1;
    /**
     * Passed to each fragment created for a non-null video; addMv overwrites it.
     */
    String source = "";

    private List<MvDetailInfo> mvList = new ArrayList<>();
    private Map<String, MvDetailInfo> mvIdMap = new HashMap<>();

    public MvDetailPagerAdapter(FragmentManager supportFragmentManager, String source) {
        super(supportFragmentManager);
        this.source = source;
    }


    /**
     * Searches the given list, not the adapter's own, by video id; a null or empty input gives -1.
     */
    public int indexOfMv(MvDetailInfo mv, List<MvDetailInfo> others) {
        if (others != null && mv != null && others.size() > 0) {
            for (int i = 0; i < others.size(); i++) {
                if (others.get(i).getMv_id().equals(mv.getMv_id())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public MvDetailInfo getMvAt(int index) {
        if (index >= 0 && index < getCount()) {
            return mvList.get(index);
        }
        return null;
    }


    /**
     * Searches mvList. Null entries are skipped while the counter still advances, so returned
     * indexes match list positions.
     */
    public int indexOfMvInList(MvDetailInfo mv) {
        if (mv == null || mvList == null || mvList.isEmpty()) {
            return -1;
        }
        int index = -1;
        for (MvDetailInfo info : mvList) {
            index += 1;
            if (info == null) {
                continue;
            }
            if (TextUtils.equals(info.getMv_id(), mv.getMv_id())) {
                return index;
            }
        }
        return -1;
    }

    public int getCount() {
        return mvList == null ? 0 : mvList.size();
    }

    @Override
    public int getPageCount() {
        return getCount();
    }

    @Override
    public Fragment getItem(int position) {
        // With no videos, the pager still gets a placeholder fragment built from an empty item.
        if (mvList.size() == 0) {
            return MvPlayFragment.newInstance(new MvDetailInfo(), "", true);
        }
        // Positions wrap around the list: with three videos, position 5 maps to index 2, which is
        // the last, so isLast is true.
        int index = position % mvList.size();
        boolean isLast = false;
        if (index == mvList.size() - 1) {
            isLast = true;
        }
        MvDetailInfo info = mvList.get(index);
        MvPlayFragment mvPlayFragment;
        if (info != null) {
            mvPlayFragment = MvPlayFragment.newInstance(info, source, isLast);
        } else {
            mvPlayFragment = MvPlayFragment.newInstance(new MvDetailInfo(), "", true);
        }
        return mvPlayFragment;
    }


    public void resetWithList(MvDetailInfo mv, List<MvDetailInfo> others) {
        if(others == null || others.size() < 1) {
            return;
        }

        // The list is replaced only when mv appears in others; otherwise others is appended,
        // skipping ids already held. E.g. mv b with others a, b resets the list to a, b, but mv c
        // with the same others only adds new ids.
        int existsIndex = indexOfMv(mv, others);
        if (existsIndex >= 0) {
            mvList.clear();
            mvIdMap.clear();
        }
        addAll(others);
    }

    public void addAll(List<MvDetailInfo> others) {
        if (others != null && others.size() >= 1) {
            for (MvDetailInfo mv: others) {
                if(mv != null && mvIdMap.containsKey(mv.getMv_id()) == false) {
                    mvList.add(mv);
                    mvIdMap.put(mv.getMv_id(), mv);
                }
            }
            // Notifies once for each non-empty batch, even if every item was a duplicate.
            notifyDataSetChanged();
        }
    }

    public void addMv(MvDetailInfo mv, String source) {
        if(mv == null) {
            return;
        }
        // The new source applies even when the video is already in the list.
        this.source = source;
        if(mvIdMap.containsKey(mv.getMv_id()) == false) {
            mvList.add(mv);
            mvIdMap.put(mv.getMv_id(), mv);
        }
        notifyDataSetChanged();
    }

    /**
     * Like indexOfMvInList, but compares each entry's id with equals.
     */
    public int indexOfMvInPlaylist(MvDetailInfo mv) {
        if (mvList != null && mv != null && mvList.size() > 0) {
            for (int i = 0; i < mvList.size(); i++) {
                if (mvList.get(i).getMv_id().equals(mv.getMv_id())) {
                    return i;
                }
            }
        }
        return -1;
    }



}
