/*
 * Feeds a fragment pager with one DuetVideoPlayFragment per DuetInfo, each showing that duet's
 * hottest video. addDuet and addDuets append duets, drop repeats by duet_video_id through duetMap,
 * and keep a parallel videos list. getCount reports the duet list size. getItem builds the
 * fragment for a page and substitutes a placeholder when the list or the video is missing, or a
 * network-error fragment when the video reports isShowNetData. getVideo and indexOfVideo translate
 * between page positions and videos.
 */
package adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talriza.chat.camera.duetlist.fragment.DuetVideoPlayFragment;
import com.talriza.chat.camera.recorder.bean.DuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.network.NetworkConnectionErrorView;
import com.talriza.chat.ui.network.NetworkErrorFragment2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pager.BasePagerAdapter;

public class DuetPagerAdapter extends BasePagerAdapter {
    private List<DuetInfo> duets;
    private List<AfVideoInfo> videos;
    private AfVideoInfo currentVideo;
    private int currentIndex = -1;
    private Map<String, DuetInfo> duetMap;
    /**
     * Empty until addDuet sets it to "from_tutorial"; getItem passes it as each fragment's "from"
     * argument.
     */
    String source = "";

    public DuetPagerAdapter(FragmentManager fm, AfVideoInfo current) {
        super(fm);
        this.duets = new ArrayList<>();
        this.videos = new ArrayList<>();
        this.duetMap = new HashMap<>();
        currentVideo = current;
    }

    /**
     * Clamps instead of rejecting: with 4 duets, position -3 reads index 0 and position 10 reads
     * index 3. Returns null for an empty list or when the duet or its video detail is null.
     */
    public AfVideoInfo getVideo(int position) {
        if (duets == null || duets.isEmpty()) {
            return null;
        }
        if (position < 0) {
            position = 0;
        } else if (position > duets.size() - 1) {
            position = duets.size() - 1;
        }
        AfVideoInfo video = null;
        final DuetInfo duet = duets.get(position);
        if(duet != null){
            video = duet.duet_hottest_video_detail;
        }
        return  video;
    }

    public int getDuetCount() {
        if (duets == null) {
            return 0;
        }
        return duets.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An empty list still yields a page: a placeholder fragment with an empty video, empty
        // source, isLast true and an empty DuetInfo.
        if (duets.size() == 0){
            return DuetVideoPlayFragment.newInstance(new AfVideoInfo(), "", true, new DuetInfo());
        }

        // Wraps the position, so with 5 duets page 7 maps to index 2. isLast is true only for
        // index size-1.
        position = position % duets.size();
        boolean isLast = position == duets.size() - 1;
        AfVideoInfo video = duets.get(position).duet_hottest_video_detail;

        // A duet without video detail gets a placeholder fragment, but it keeps the computed
        // isLast.
        if(video == null){
            return DuetVideoPlayFragment.newInstance(new AfVideoInfo(), "", isLast, new DuetInfo());
        }

        android.util.Log.d("DuetVideoPlayAdapter", "create fragment to play " + video
                .vid + " in position " + position);

        String from = source;

        if(video.isShowNetData()){
            // The created error fragment is kept in networkFragment and gets errorView as its
            // retry listener.
            networkFragment = new NetworkErrorFragment2();
            networkFragment.setRetryListener(errorView);
            return networkFragment;
        }else {
            // When this page's video has the same vid as the video the adapter was opened with, an
            // empty source is replaced with "from_hint". Every other page gets the source
            // unchanged; both branches use the same factory call.
            if (video.vid != null && currentVideo != null && currentVideo.vid != null &&
                    video.vid.equals(currentVideo.vid)) {
                if(TextUtils.isEmpty(from)) {
                    from = "from_hint";
                }
                return DuetVideoPlayFragment.newInstance(video, from, isLast, duets.get(position));
            } else {
                return DuetVideoPlayFragment.newInstance(video, from, isLast, duets.get(position));
            }
        }
    }

    @Override
    public int getCount() {
        return getDuetCount();
    }

    public void addDuet(DuetInfo duetInfo) {
        if(duetInfo == null){
            return;
        }
        source = "from_tutorial";
        // A repeated id is not added, but source is still set and the pager is still notified. A
        // null argument returns before either happens.
        if (!duetMap.containsKey(duetInfo.duet_video_id)) {
            this.duets.add(duetInfo);
            duetMap.put(duetInfo.duet_video_id, duetInfo);
            videos.add(duetInfo.duet_hottest_video_detail);
        }
        notifyDataSetChanged();
    }
    public void addDuets(List<DuetInfo> duets) {
        // Null entries and repeated ids are skipped; a null or empty argument returns without
        // notifying.
        if (duets != null && duets.size() >=1) {
            for (DuetInfo info : duets) {
                if (null != info && !duetMap.containsKey(info.duet_video_id)) {
                    this.duets.add(info);
                    duetMap.put(info.duet_video_id, info);
                    videos.add(info.duet_hottest_video_detail);
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Returns the first index whose hottest video has a non-null vid equal to video.vid. Entries
     * without video detail or flagged isShowNetData never match, and -1 means no match.
     */
    public int indexOfVideo(AfVideoInfo video) {
        if(duets != null && video != null) {
            for (int i = 0; i < duets.size(); i++) {
                if(duets.get(i).duet_hottest_video_detail != null && ! duets.get(i).duet_hottest_video_detail.isShowNetData() &&
                        duets.get(i).duet_hottest_video_detail.vid != null &&
                        duets.get(i).duet_hottest_video_detail.vid.equals(video.vid)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Bounds-checked lookup; returns null outside 0..count-1.
     */
    public DuetInfo getDuet(int i) {
        if (i >= 0 && i < getDuetCount()) {
            return duets.get(i);
        }
        return null;
    }

    private NetworkErrorFragment2 networkFragment;
    private NetworkConnectionErrorView.LoadingListener errorView;
}
