/*
 * Binds a FrameLayout-rooted list layout containing a ViewPager2, a SwipeRefreshLayout, two
 * LoadingAnimView indicators and three ViewStubs. inflate builds it from
 * VideoLayoutRes.video_fragment_list, and bind resolves seven children by ID. bind returns the
 * binding or throws with the first missing ID. The stubs are stored as found, before any of them
 * is inflated.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.tn.lib.view.LoadingAnimView;

import app.video.res.VideoIdRes;
import app.video.res.VideoLayoutRes;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoListBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final LoadingAnimView popLoading;

    /**
     * These fields keep the ViewStub objects. Inflating a stub replaces it in the hierarchy, so
     * the views it produces must be taken from ViewStub.inflate's return value, not from these
     * fields.
     */
    public final ViewStub retryStub;

    public final ViewStub retryMakeVideosStub;

    public final SwipeRefreshLayout swipeLayout;

    /**
     * Filled from VideoIdRes.video_gold_play_root, an ID whose name differs from the field's.
     */
    public final ViewStub syriTroStub;

    public final LoadingAnimView loadingMore;

    public final ViewPager2 pager;

    private VideoListBinding(FrameLayout rootView, LoadingAnimView popLoading, ViewStub retryStub,
                             ViewStub retryMakeVideosStub, SwipeRefreshLayout swipeLayout,
                             ViewStub syriTroStub, LoadingAnimView loadingMore, ViewPager2 pager) {
        this.rootView = rootView;
        this.popLoading = popLoading;
        this.retryStub = retryStub;
        this.retryMakeVideosStub = retryMakeVideosStub;
        this.swipeLayout = swipeLayout;
        this.syriTroStub = syriTroStub;
        this.loadingMore = loadingMore;
        this.pager = pager;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static VideoListBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                           boolean attachToParent) {
        // Inflated with attachToRoot false so the layout root is returned for bind; attaching
        // happens separately and needs a non-null parent.
        View root = inflater.inflate(VideoLayoutRes.video_fragment_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is pop_loading, pop_stub_retry, pop_stub_retry_make_videos,
     * popular_swipe_layout, video_gold_play_root, video_loading_more, view_pager2. Each ID is
     * searched among the root's descendants. A stub already inflated before bind runs is no longer
     * in the tree, so bind throws with its ID.
     */
    public static VideoListBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = VideoIdRes.pop_loading;
            LoadingAnimView popLoading = ViewBindings.findChildViewById(rootView, id);
            if (popLoading != null) {
                id = VideoIdRes.pop_stub_retry;
                ViewStub stubRetry = ViewBindings.findChildViewById(rootView, id);
                if (stubRetry != null) {
                    id = VideoIdRes.pop_stub_retry_make_videos;
                    ViewStub stubRetryMakeVideos = ViewBindings.findChildViewById(rootView, id);
                    if (stubRetryMakeVideos != null) {
                        id = VideoIdRes.popular_swipe_layout;
                        SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
                        if (swipeLayout != null) {
                            id = VideoIdRes.video_gold_play_root;
                            ViewStub syriTroRoot = ViewBindings.findChildViewById(rootView, id);
                            if (syriTroRoot != null) {
                                id = VideoIdRes.video_loading_more;
                                LoadingAnimView loadingMore = ViewBindings.findChildViewById(rootView, id);
                                if (loadingMore != null) {
                                    id = VideoIdRes.view_pager2;
                                    ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
                                    if (viewPager2 != null) {
                                        // The root cast to FrameLayout comes last, after all seven
                                        // children were found.
                                        return new VideoListBinding((FrameLayout) rootView, popLoading,
                                                stubRetry, stubRetryMakeVideos, swipeLayout,
                                                syriTroRoot, loadingMore, viewPager2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
