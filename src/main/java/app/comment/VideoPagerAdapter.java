/*
 * Feeds a fragment pager with full-screen video pages built from a list of AfVideoInfo that is
 * kept free of duplicate vids by the parallel videoIdMap. A network-error placeholder can be
 * appended as an ordinary list entry, and its index is tracked in netErrorPosition. createFragment
 * turns the placeholder into an error fragment and every other entry into a VideoDetailFragment.
 * Each VideoDetailFragment is wired to three ViewModels scoped to the host fragment, and to this
 * adapter as its feed callback. New videos arrive by appending, by replacing, or by inserting
 * after the preload manager's base index according to a mode read from preferences.
 */
package app.comment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.preload.VideoCacheManager;
import app.preload.VideoPreloadManager;

import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.recommend.popular.adapter.viewpage2.FragmentStateAdapter2;
import com.talriza.chat.recommend.popular.fragment.VideoDetailFragment;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.network.NetworkConnectionErrorView;
import com.talriza.chat.ui.network.NetworkErrorFragment;
import com.talriza.chat.ui.network.NetworkErrorFragment2;
import com.talriza.chat.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.video.detail.ActivityResultViewModel;
import app.video.detail.PlayListViewModel;
import app.video.detail.VideoActionViewModel;

public class VideoPagerAdapter extends FragmentStateAdapter2 {

    /**
     * Kept in step with videoIdMap: each add path checks the map first, and each remove path
     * removes from both, except the placeholder, whose vid is never recorded.
     */
    private List<AfVideoInfo> videos;
    private boolean autoPlay;
    private boolean showControls;
    private PlayListViewModel detailViewModel;
    private VideoActionViewModel playerViewModel;
    private ActivityResultViewModel stateViewModel;
    private Map<String, String> videoIdMap;
    private Fragment currentFragment;
    /**
     * Index of the placeholder entry in videos, or -1 when there is none.
     */
    private int netErrorPosition = -1;
    /**
     * Stored so that error fragments created later by createFragment get the same retry listener.
     */
    private NetworkConnectionErrorView.LoadingListener retryCallback;
    private NetworkErrorFragment2 netErrorFragment;
    private NetworkErrorFragment presetFragment;

    /**
     * All three ViewModels are scoped to the host fragment, so every page fragment shares the same
     * instances.
     */
    public VideoPagerAdapter(@NonNull Fragment fragment, List<AfVideoInfo> videos) {
        super(fragment);
        detailViewModel = new ViewModelProvider(fragment).get(PlayListViewModel.class);
        playerViewModel = new ViewModelProvider(fragment).get(VideoActionViewModel.class);
        stateViewModel = new ViewModelProvider(fragment).get(ActivityResultViewModel.class);
        setVideos(videos);
    }

    /**
     * Walks the source backwards, inserting each new video at the same index, so the source order
     * is kept. For example, [A, B, C] at index 3 places C, then B before it, then A, leaving A, B,
     * C at positions 3 to 5. Vids already present are skipped, and the count feeds
     * notifyItemRangeInserted.
     */
    private int insertUnique(int targetIndex, List<AfVideoInfo> source) {
        int inserted = 0;
        for (int i = source.size() - 1; i >= 0; i--) {
            AfVideoInfo video = source.get(i);
            if (!videoIdMap.containsKey(video.vid)) {
                this.videos.add(targetIndex, video);
                videoIdMap.put(video.vid, video.vid);
                inserted++;
            }
        }
        return inserted;
    }

    /**
     * Mode 0 appends at the end, mode 1 inserts right after the base index, mode 2 may move one
     * slot further, and any other mode inserts at the front.
     */
    private int computeInsertIndex(int insertMode) {
        int insertIndex = VideoPreloadManager.getInstance().getBaseIndex() + 1;
        switch (insertMode) {
            case 0:
                insertIndex = videos.size();
                break;
            case 1:
                break;
            case 2:
                // Insert after the next video once more than 5% of it is cached
                if (insertIndex < videos.size()) {
                    String currentUrl = videos.get(insertIndex).getUrl();
                    long fileLength = VideoCacheManager.getInstance()
                            .getStoredLengthForUrl(currentUrl);
                    long cachedLength = VideoCacheManager.getInstance()
                            .getFileLengthForUrl(currentUrl);
                    // Float division does not throw. A zero divisor with a positive numerator
                    // gives infinity and moves the insert point; both being zero gives NaN, which
                    // does not.
                    if ((float) cachedLength / fileLength > 0.05F) {
                        insertIndex++;
                    }
                }
                break;
            default:
                insertIndex = 0;
                break;
        }
        return insertIndex;
    }

    /**
     * The placeholder is removed first, so new videos never land after it. notifyDataSetChanged
     * then also covers that removal.
     */
    public void appendToEnd(List<AfVideoInfo> videoList) {
        if (videoList == null) {
            return;
        }
        removeNetError();

        for (int i = 0; i < videoList.size(); i++) {
            if (!videoIdMap.containsKey(videoList.get(i).vid)) {
                videos.add(videoList.get(i));
                videoIdMap.put(videoList.get(i).vid, videoList.get(i).vid);
            }
        }
        new StringBuilder().append(videoList.size()).append(" video(s) appended to play");
        notifyDataSetChanged();
    }

    public void prependVideos(List<AfVideoInfo> newVideos) {
        if (newVideos == null) {
            return;
        }
        // With an empty list there is no base position to insert after, so the batch is simply
        // appended.
        int size = getSize();
        if (size == 0) {
            appendToEnd(newVideos);
            return;
        }
        // The old placeholder index is kept so that, if removeNetError actually removed it, the
        // pager is told with notifyItemRemoved.
        int netErrorIndex = netErrorPosition;
        removeNetError();
        if (netErrorIndex != netErrorPosition) {
            notifyItemRemoved(netErrorIndex);
        }
        int insertMode = AppPreferences.getInstance().popPopularForceAppend();
        int insertIndex = computeInsertIndex(insertMode);
        int inserted = insertUnique(insertIndex, newVideos);
        if (inserted == 0) {
            return;
        }
        notifyItemRangeInserted(insertIndex, inserted);
        // Only modes that insert in the middle post the new positions to the detail ViewModel for
        // preloading.
        if (insertMode > 0) {
            preloadRange(insertIndex, inserted);
        }
    }

    /**
     * Always builds a fresh list and map. When a vid repeats, its first occurrence is kept; a null
     * or empty input gives an empty list.
     */
    public void setVideos(List<AfVideoInfo> videos) {
        if (videos != null && !videos.isEmpty()) {
            this.videos = new ArrayList<>();
            videoIdMap = new HashMap<>();

            for (AfVideoInfo v : videos) {
                if (!videoIdMap.containsKey(v.vid)) {
                    this.videos.add(v);
                    videoIdMap.put(v.vid, v.vid);
                }
            }
        } else {
            this.videos = new ArrayList<>();
            videoIdMap = new HashMap<>();
        }
    }

    /**
     * Removes the first matching entry and, since positions shift, recomputes the placeholder
     * index. The vid is removed from the map even when no entry matched.
     */
    public void removeVideo(String vid) {
        for (int i = 0; i < videos.size(); i++) {
            if (vid.equals(videos.get(i).vid)) {
                videos.remove(i);
                updateNetErrorIndex();
                notifyDataSetChanged();
                break;
            }
        }

        videoIdMap.remove(vid);
    }

    /**
     * Does not notify the pager; each caller sends its own notification.
     */
    public void removeNetError() {
        if (netErrorPosition >= 0 && netErrorPosition < getCount()) {
            videos.remove(netErrorPosition);
            netErrorPosition = -1;
        }
    }

    /**
     * Only one placeholder may exist. When data is null, a default entry marked as network data is
     * created. The listener is also passed to an error fragment that already exists.
     */
    public void showNetworkError(AfVideoInfo data, NetworkConnectionErrorView.LoadingListener l) {
        if (netErrorPosition == -1) {
            if (data == null) {
                data = new AfVideoInfo();
                data.setAsShowNetData();
            }

            retryCallback = l;
            if (netErrorFragment != null) {
                netErrorFragment.setRetryListener(l);
            }

            netErrorPosition = getCount();
            videos.add(data);
            notifyDataSetChanged();
        }
    }

    public void replaceVideos(List<AfVideoInfo> newVideos) {
        removeNetError();
        videos = null;
        videoIdMap.clear();
        videos = new ArrayList<>();
        if (newVideos != null) {
            for (AfVideoInfo v : newVideos) {
                if (!videoIdMap.containsKey(v.vid)) {
                    videos.add(v);
                    videoIdMap.put(v.vid, v.vid);
                }
            }
        }

        notifyDataSetChanged();
    }

    public boolean hasNetError() {
        return netErrorPosition >= 0;
    }

    /**
     * Searches from the end and takes the last entry marked as network data; an empty list resets
     * the index to -1.
     */
    public void updateNetErrorIndex() {
        int count = getCount();
        if (count <= 0) {
            netErrorPosition = -1;
            return;
        }

        for (int i = (count - 1); i >= 0; i--) {
            AfVideoInfo data = videos.get(i);
            if (data != null && data.isShowNetData()) {
                netErrorPosition = i;
                break;
            }
        }
    }

    public List<AfVideoInfo> getVideosWithoutError() {
        if (netErrorPosition == -1) {
            return new ArrayList<>(videos);
        }

        List<AfVideoInfo> validData = new ArrayList<>(videos);
        // Removes by index, not by object, from a copy, so the adapter's own list is left
        // unchanged.
        validData.remove(netErrorPosition);
        return validData;
    }

    public AfVideoInfo getVideoAt(int position) {
        try {
            if (videos != null && position >= 0 && position <= videos.size()) {
                return videos.get(position);
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return null;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        if (videos.isEmpty()) {
            fragment = VideoDetailFragment
                    .newInstance(new AfVideoInfo(), autoPlay, position, showControls);
            ((VideoDetailFragment) fragment).setViewModel(detailViewModel);
            ((VideoDetailFragment) fragment).setCommentListener(stateViewModel);
            ((VideoDetailFragment) fragment).setDataCallback(playerViewModel);
            ((VideoDetailFragment) fragment).setFeedCallback(this);
            return fragment;
        } else {
            int currPos = position % videos.size();
            AfVideoInfo videoInfo = videos.get(currPos);
            if (videoInfo.isShowNetData()) {
                if (!HttpTimeOutConfig.getInstance().isUsePresetVideoType()) {
                    netErrorFragment = new NetworkErrorFragment2();
                    netErrorFragment.setRetryListener(retryCallback);
                    return netErrorFragment;
                } else {
                    presetFragment = new NetworkErrorFragment();
                    presetFragment.setRetryListener(retryCallback);
                    return presetFragment;
                }
            } else {
                fragment = VideoDetailFragment.newInstance(videoInfo, autoPlay, currPos, showControls);
                ((VideoDetailFragment) fragment).setViewModel(detailViewModel);
                ((VideoDetailFragment) fragment).setCommentListener(stateViewModel);
                ((VideoDetailFragment) fragment).setDataCallback(playerViewModel);
                ((VideoDetailFragment) fragment).setFeedCallback(this);
                return fragment;
            }
        }
    }

    /**
     * Each position from start to start+length−1 must be inside videos; prependVideos passes
     * exactly the range it has just inserted.
     */
    private void preloadRange(int start, int length) {
        for (int i = 0; i < length; i++) {
            int currPos = start + i;

            detailViewModel.postEditState(true, currPos, videos.get(currPos));
        }
    }

    public int getCount() {
        return getSize();
    }

    public List<AfVideoInfo> getVideos() {
        return videos;
    }

    public Map<String, String> getVideoIdMap() {
        return videoIdMap;
    }

    public int getSize() {
        return videos == null ? 0 : videos.size();
    }

    /**
     * Only changed through setCurrentFragment; the adapter does not update it itself.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public boolean isEmpty() {
        return videos == null || videos.isEmpty();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }
}
