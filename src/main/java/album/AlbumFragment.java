/*
 * Shows media items found by a MediaLoader in a three-column grid, gated on storage permission.
 * Loading is started by loadWhenVisible or refresh and passes through requestLoad, which checks or
 * requests the permission. startLoader then creates a single loader whose callbacks feed
 * AlbumAdapter through updateAdapter and drive the count listener, the loading animation and the
 * empty view. Without permission, an empty view with a retry button is shown. A denied request
 * opens a dialog that either asks again or opens system settings, whose result returns through
 * onActivityResult. onDestroy stops the loader and the thumbnail generator and drops pending
 * handler messages.
 */
package album;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.galviza.utils.JSONSupportImpl;
import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.common.media.MediaLoader;
import com.talriza.chat.camera.recorder.common.media.ThumbnailGenerator;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.R;
import com.talriza.chat.system.player.album.AlbumVideoPlayListUI;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.ConfirmDialog;

import app.permission.PermissionHelper;
import app.base.page.BaseFragmentWithActivity;
import app.norvolin.ShareConfig;
import app.dialog3.GridSpacingDecoration;
import permission.PermissionUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util2.AndroidUtils;
import de.greenrobot.event.EventBus;
import app.callback4.CountListener;

public class AlbumFragment extends BaseFragmentWithActivity implements View.OnClickListener {

    private AfRecyclerView recyclerView;
    private ViewStub emptyStub;
    private LoadingAnimView loadingView;

    private MediaLoader mediaLoader;
    private AlbumAdapter adapter;
    private ThumbnailGenerator thumbnailGenerator;

    private CountListener countListener;
    /**
     * Set when a show request arrives before onCreateView; onCreateView replays it once the views
     * exist.
     */
    private boolean pendingShow;
    /**
     * True while the no-permission state is on screen. Only then do scheduleRetry and the
     * handler's message 100 try to load again.
     */
    private boolean emptyViewShown;
    /**
     * Once true, loadWhenVisible starts nothing more, and refresh requests the permission rather
     * than only checking it.
     */
    private boolean loadStarted = false;
    private boolean viewCreated = false;
    /**
     * True while a storage request this fragment made is pending. It makes the page ids be
     * recorded once per request, and it lets onRequestPermissionsResult act only on results it is
     * waiting for.
     */
    private AtomicBoolean permissionRequested = new AtomicBoolean(false);
    private int initialPageId, initialPreviousPageId;

    /**
     * Bound to the main looper. Message 100 retries loading without requesting permission. The
     * flag is cleared before requestLoad, so a second queued retry finds it false and does
     * nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (emptyViewShown && canReportPv()) {
                    emptyViewShown = false;
                    requestLoad(false);
                }
            }
        }
    };

    private void hideLoading() {
        // The visibility check keeps repeated calls from cancelling an animation that is already
        // stopped.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(boolean requestIfMissing) {
        if (requestIfMissing) {
            boolean ret = PermissionHelper.requestStorageForFragment(this);
            // When the request is not granted at once, the current and previous page ids are
            // stored only the first time. onRequestPermissionsResult later compares against them and resets the flag.
            if (!ret && permissionRequested.compareAndSet(false, true)) {
                initialPageId = StatisticsManager.currentPageId();
                initialPreviousPageId = StatisticsManager.getPreviousPageId();
            }
            return ret;
        } else {
            // Without requestIfMissing the permission is only checked, never requested.
            return PermissionUtils2.hasStoragePermissions(getContext());
        }
    }

    /**
     * Builds a three-column grid with 1 dp spacing, with refresh and load-more off. The
     * no-permission empty view is installed only if the permission is missing when the views are
     * made.
     */
    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_album);
        emptyStub = rootView.findViewById(R.id.empty_view);

        GridLayoutManager layoutMgr = new GridLayoutManager(getActivity(), 3);
        int spacing = AndroidUtils.dpToPxInt(getContext(),1);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, 3));
        recyclerView.setLayoutManager(layoutMgr);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setEmptyViewEnabled(true);
        if (!checkPermission(false)) {
            emptyViewShown = true;
            View emptyView = View.inflate(getContext(), R.layout.layout_no_network, null);
            // The retry button leads to onClick, which requests the permission with force.
            emptyView.findViewById(R.id.tv_cursor).setOnClickListener(this);
            recyclerView.setEmptyView(emptyView);
        }
    }

    /**
     * Runs on the main thread after each count change. It turns the empty view back on after
     * startLoader turned it off. updateAdapter hides the animation only when items arrive, so a
     * count of 0 hides it here.
     */
    private void onListLoaded(int result) {
        if (recyclerView != null) {
            recyclerView.setEmptyViewEnabled(true);
        }

        if (result == 0) {
            hideLoading();
        }
    }

    private void onLoaderIdle() {

    }

    /**
     * The count listener is called on whatever thread the loader reports from, while the view work
     * is posted to the main thread.
     */
    private void onCountChanged(int result) {
        if (countListener != null) {
            countListener.onCount(result);
        }
        runOnMainThread(() -> onListLoaded(result));
    }

    /**
     * While the adapter is missing or empty, the first item of the first non-empty batch is stored
     * on the application object. Every batch is appended.
     */
    private void onMediaLoaded(List<MediaInfo> lmi) {
        if ((adapter == null || adapter.getItemCount() == 0) && lmi != null && !lmi.isEmpty()) {
            VshowApplication.getInstance().setMediaInfo(lmi.get(0));
        }
        updateAdapter(lmi, true);
    }

    /**
     * Registered as the loader's completion callback, so it reports the final item count. When
     * nothing was loaded and the permission is held, the empty view is removed so an empty grid
     * shows. In that case the animation is hidden and the no-permission flag is cleared.
     */
    private void onLoadEmpty() {
        if (countListener != null && adapter != null) {
            countListener.onCount(adapter.getItemCount());
        }

        if (adapter != null && adapter.getItemCount() == 0) {
            if (checkPermission(false)) {
                recyclerView.setEmptyView(null);
                adapter.notifyDataSetChanged();
            }
            emptyViewShown = false;
            hideLoading();
        }
    }

    private void updateLoadingState() {
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (count >= 0) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * The first call creates the thumbnail generator and the adapter, seeded with ms (null when
     * called from onCreateView), and wires clicks to openPlayer. Later calls append or replace.
     * The loading animation is hidden only when ms holds items.
     */
    private void updateAdapter(List<MediaInfo> ms, boolean append) {
        if (adapter == null) {
            thumbnailGenerator = new ThumbnailGenerator(getContext());
            adapter = new AlbumAdapter(getContext(), ms, thumbnailGenerator);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(this::openPlayer);
        } else if (append) {
            adapter.appendItems(ms);
        } else {
            adapter.replaceItems(ms);
        }

        if (ms != null && !ms.isEmpty()) {
            hideLoading();
        }
    }

    /**
     * The whole list is posted as a sticky EventBus event and also passed to the player together
     * with the clicked position.
     */
    private void openPlayer(int pos) {
        ArrayList<MediaInfo> items = adapter == null ? null : (ArrayList<MediaInfo>) adapter.getItems();
        if (items != null) {
            EventBus.getDefault().postSticky(items);
        }
        AlbumVideoPlayListUI.start(this, items, pos);
    }

    /**
     * The empty view is cleared and disabled before loading, so it is not shown while items are
     * still coming in. onListLoaded turns it back on. The loader is created once per fragment, so
     * later calls only reset the views.
     */
    private void startLoader() {
        if (recyclerView != null) {
            recyclerView.setEmptyView(null);
            recyclerView.setEmptyViewEnabled(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (mediaLoader == null) {
            mediaLoader = new MediaLoader(getContext(), new JSONSupportImpl());
            mediaLoader.setSortMode(0);
            // Keeps items with durations from 0 to 120*60*1000 = 7,200,000 ms, that is two hours.
            mediaLoader.setDurationRange(0, 120 * 60 * 1000);
            mediaLoader.setOnCountChangedListener(this::onCountChanged);
            mediaLoader.startLoading();
            updateLoadingState();
            mediaLoader.setOnIdleListener(this::onLoaderIdle);
            mediaLoader.setOnMediaLoadedListener(this::onMediaLoaded);
            mediaLoader.setOnCompleteListener(this::onLoadEmpty);
        }
    }

    /**
     * With force, a missing permission is requested; without it, the permission is only checked.
     * Loading starts only if the permission is held at the moment of the call.
     */
    private void requestLoad(boolean force) {
        if (checkPermission(force)) {
            startLoader();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_fragment_album, container, false);
        initViews(rootView);
        // An adapter that survived an earlier view is attached to the new RecyclerView instead of
        // being rebuilt, so its items are kept.
        if (adapter == null) {
            updateAdapter(null, false);
        } else {
            recyclerView.setAdapter(adapter);
        }

        // This must be set before the pending request is replayed, or loadWhenVisible would only
        // set pendingShow again.
        viewCreated = true;
        if (pendingShow) {
            loadWhenVisible(true, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaLoader != null) {
            mediaLoader.cancel();
            mediaLoader.release();
        }
        if (thumbnailGenerator != null) {
            thumbnailGenerator.shutdown();
        }

        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionStr, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionStr, grantResults);

        // Results are handled only while permissionRequested is true, and the flag is cleared at
        // once. The first denied entry ends the loop with the permission dialog. show is the
        // system's answer on whether a rationale may still be shown, and it decides what the
        // dialog's right button does.
        if (requestCode == 1002) {
            if (permissionRequested.compareAndSet(true, false)) {
                for (int res : grantResults) {
                    if (res == PackageManager.PERMISSION_DENIED) {
                        boolean show = shouldShowRequestPermissionRationale(permissionStr.length > 0 ? permissionStr[0] : "");
                        if (show || initialPageId != StatisticsManager.currentPageId()
                                || initialPreviousPageId != StatisticsManager.getPreviousPageId()) {
                            emptyViewShown = true;
                            showPermissionDialog(this, show);
                        } else {
                            emptyViewShown = true;
                            showPermissionDialog(this, show);
                        }
                        return;
                    }
                }
                // Reached when no entry was denied; loading then starts without asking again.
                requestLoad(false);
            }
        }
    }

    /**
     * Pending retries are removed first, so several calls close together leave one retry that runs
     * 333 ms after the last call.
     */
    public void scheduleRetry() {
        if (handler != null && emptyViewShown) {
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 333);
        }
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    public void loadWhenVisible(boolean show, boolean force) {
        // Loading starts at most once. Before the view exists the request is remembered and run
        // from onCreateView.
        if (show && !loadStarted) {
            if (viewCreated) {
                loadStarted = true;
                requestLoad(force);
            } else {
                pendingShow = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A second click on the same view within 1500 ms, as judged by isRepeatedClick, is
        // ignored.
        if (AndroidUtils.isRepeatedClick(v, 1500L)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_cursor) {
            requestLoad(true);
        }
    }

    /**
     * Before loading has started this only checks the permission; afterwards it requests it when
     * missing.
     */
    public void refresh() {
        requestLoad(loadStarted);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 14 is the request code passed to openPermissionSettings in the dialog. Loading runs if
        // settings returned RESULT_OK or if the permission is held now.
        if (14 == requestCode) {
            if (Activity.RESULT_OK == resultCode || checkPermission(false)) {
                requestLoad(false);
            }
        }
    }

    @Override
    public String getClsName() {
        return "AlbumFragment";
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * The loading view lives in the layout that emptyStub inflates on first use. loadingView keeps
     * it afterwards, so the stub is inflated only once. bringToFront keeps it above the grid.
     */
    private void showLoading() {
        if (loadingView == null && emptyStub != null) {
            View containerView = emptyStub.inflate();
            loadingView = containerView.findViewById(R.id.base_img_loading);
        }

        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            loadingView.playAnimation();
        }
    }

    /**
     * The message text depends on whether the SDK level is 33 or higher, and the quoted settings
     * title and app name are formatting arguments. result is the rationale flag from
     * onRequestPermissionsResult.
     */
    private void showPermissionDialog(final Fragment context, final boolean result) {
        if (context == null) {
            return;
        }
        final Activity activity = context.getActivity();
        if (activity == null) {
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        String title = "\"" + activity.getString(R.string.system_settings) + "\"";
        String appName = "\"" + activity.getString(com.aliyun.quview.R.string.app_name) + "\"";
        confirmDialog.showWithText(activity, 0, activity.getString(Build.VERSION.SDK_INT >= 33 ? R.string.request_permissions_to_view_albums :
                                R.string.request_android10_get_permission3, title, appName)
                , R.string.cancel
                , R.string.setting, ShareConfig.CONFIRM_STYLE, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onRight() {
                        // When result is true the permission is requested again in place;
                        // otherwise system settings open and the result returns through onActivityResult.
                        if (result) {
                            AlbumFragment.this.requestLoad(true);
                        } else {
                            PermissionHelper.openPermissionSettings(activity, 14);
                        }
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onLeft() {
                        confirmDialog.dismiss();
                    }
                }
        );
        confirmDialog.styleRightButton();
        confirmDialog.show();
    }
}
