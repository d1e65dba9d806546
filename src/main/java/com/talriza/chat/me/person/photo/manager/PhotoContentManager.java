/*
 * Drives the album list on the photo manager screen. Views come from the activity layout, a
 * PhotoManagerPresenter fetches pages keyed by a cursor, and results return through
 * PhotoAlbumCallback into a PhotoAlbumAdapter. A refresh resets the cursor to "0" and clears the
 * list; load-more uses the adapter's last create time as the cursor. The end of data is marked by
 * appending a sentinel album with photoType 2. Network status changes and EventBus StatusEvents
 * also update the list, either removing an album by photo id or closing the screen.
 */
package com.talriza.chat.me.person.photo.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.album.PhotoAlbumAdapter;
import app.data.model.StatusEvent;
import app.dialog.CardStateHolder;
import app.lifecycle2.ActivityLifecycleLogger;
import app.photoalbum.PhotoAlbumCallback;
import app.ui.recycler.ItemClickListener;
import app.util2.AndroidUtils;
import app.util2.ToastUtils2;

import com.blankj.utilcode.util.NetworkUtils;
import com.tn.lib.view.LoadingAnimView;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.BaseDialogFragment;
import com.tn.lib.widget.dialog.DialogListener;
import com.talriza.chat.data.bean.PhotoAlbum;
import com.talriza.chat.data.bean.PhotoInfo;
import com.talriza.chat.me.person.photo.PhotoDetailActivity;
import com.talriza.chat.me.person.photo.PhotoIntent;
import com.talriza.chat.me.person.photo.protocol.impl.PhotoManagerPresenter;
import com.talriza.chat.net.R;
import com.talriza.chat.net.response.PhotoAlbumsResponse;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.ui.network.NetworkConnectionErrorView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import lifecycle.ActivityHelper;

public class PhotoContentManager extends ActivityLifecycleLogger implements AfRecyclerView.LoadingListener, PhotoAlbumCallback, NetworkUtils.OnNetworkStatusChangedListener {

    private AfRecyclerView recyclerView;
    private View contentView;
    private View headerView;
    private CardStateHolder loadingHelper;
    private LoadingAnimView loadingAnim;
    private NetworkConnectionErrorView networkErrorView;
    private PhotoAlbumAdapter recyclerAdapter;
    private PhotoManagerPresenter presenter;
    /**
     * Last page flag from the server. setHasNext updates it, and removeAlbum reads it to decide
     * between showing the empty state and refreshing.
     */
    private boolean hasNext;
    private String userId;
    /**
     * Set when a page reports no successor and cleared by onRefresh; while set, onLoadMore ends
     * the spinners without sending a request.
     */
    private boolean noMoreData;
    private int page = 2;
    /**
     * Paging cursor sent to the presenter: "0" means the first page, and otherwise it holds the
     * adapter's last create time.
     */
    private String lastCursor = "0";
    private String userName;
    private String avatar;

    public PhotoContentManager(Context context) {
        super(context);
    }

    /**
     * 移除相册项
     * 
     * @param position 位置索引
     * @param list 相册列表
     */
    private void removeAlbum(int position, List<PhotoAlbum> list) {
        // -1 is the "not found" result from removeAlbumByPhotoId. An empty list or an out-of-range
        // position also leaves the list unchanged.
        if (position == -1) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        if (position >= list.size()) {
            return;
        }
        list.remove(position);
        recyclerAdapter.notifyItemRemoved(position);
        recyclerAdapter.notifyDataSetChanged();
        if (list.isEmpty() && !hasNext) {
            updateEmptyState(true);
        }
        // If only the end-of-data sentinel (photoType 2) remains and no more pages exist, it is
        // removed too. For example, [album, sentinel] with position 0 becomes [sentinel], then [],
        // and the empty state is shown.
        if (list.size() == 1) {
            if (list.get(0).photoType == 2) {
                if (!hasNext) {
                    list.remove(0);
                    recyclerAdapter.notifyDataSetChanged();
                    updateEmptyState(true);
                }
            }
        }
        // While more pages exist, a removal triggers a full reload, so the visible list is
        // refilled from the first cursor.
        if (hasNext) {
            onRefresh();
        }
    }

    /**
     * 显示第一页相册
     * 
     * @param albums 相册列表
     * @param hasNext 是否有下一页
     */
    private void showFirstPage(List<PhotoAlbum> albums, boolean hasNext) {
        if (null == recyclerAdapter) {
            // The first result builds the adapter. Later results replace its contents, and the
            // empty state is set before the albums are swapped in.
            setupAdapter(albums);
            updateEmptyState(albums == null || albums.isEmpty());
        } else {
            updateEmptyState(albums == null || albums.isEmpty());
            recyclerAdapter.setAlbums(albums);
        }
        // The share button on PhotoTopManager appears only once the loaded albums contain images.
        if (recyclerAdapter.hasImages()) {
            if (ActivityHelper.Companion != null
                    && ActivityHelper.Companion.find(getActivity(), PhotoTopManager.class) != null) {
                ActivityHelper.Companion.find(getActivity(), PhotoTopManager.class).showShareButton();
            }
        }
        // setHasNext needs recyclerAdapter, which the branch above guarantees, because it may
        // append the sentinel album.
        setHasNext(hasNext);
        finishRefresh();
    }

    /**
     * 通过照片ID移除相册
     * 
     * @param photoId 照片ID
     */
    private void removeAlbumByPhotoId(String photoId) {
        if (null == recyclerAdapter) {
            return;
        }
        if (TextUtils.isEmpty(photoId)) {
            return;
        }
        List<PhotoAlbum> list = recyclerAdapter.getAlbums();
        if (list == null || list.isEmpty()) {
            return;
        }
        int position = -1;
        // Only the first photo of each album is compared; albums without photos are skipped, and
        // the first match wins.
        for (int i = 0; i < list.size(); i++) {
            PhotoAlbum photoAlbum = list.get(i);
            List<PhotoInfo> photoInfo = photoAlbum.photoInfo;
            if (photoInfo == null || photoInfo.isEmpty()) {
                continue;
            }
            if (TextUtils.equals(photoAlbum.photoInfo.get(0).photoId, photoId)) {
                position = i;
                break;
            }
        }
        removeAlbum(position, list);
    }

    /**
     * 更新空状态
     * 
     * @param visible 是否可见
     */
    private void updateEmptyState(boolean visible) {
        // Any previous empty layout or view is cleared before the flag is applied, so only the
        // default empty presentation remains.
        recyclerView.setEmptyView(0);
        recyclerView.setEmptyView(null);
        recyclerView.clearDefaultView();
        recyclerView.setEmptyViewEnabled(visible);
    }

    public void showRefreshing() {
        recyclerView.setRefreshing(true);
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog() {
        Activity topActivity = getActivity();
        // Walks up the parent chain so the dialog is shown on the outermost activity; no dialog is
        // shown if that activity is already finishing.
        while (null != topActivity && topActivity.getParent() != null) {
            topActivity = topActivity.getParent();
        }
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }
        BaseDialogFragment baseDialogFragment = new AlertDialogBuilder.Builder()
                .setTitle(topActivity.getString(R.string.common_task_error))
                .setPositiveText(topActivity.getString(R.string._ok))
                .setCancelable(false)
                .setListener(new DialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming closes this manager's own activity, which can differ from the
                        // top activity that hosts the dialog.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .build();
        baseDialogFragment.setCancelable(false);
        baseDialogFragment.showSafely(topActivity, "del_dialog");
    }

    /**
     * 结束刷新和加载更多
     */
    private void finishRefresh() {
        // Ends both the refresh and the load-more animations, since every result path goes through
        // here.
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();
        page = 2;
    }

    /**
     * 刷新顶部相册信息
     */
    private void refreshTopAlbum() {
        try {
            // Lookup or setTitle failures are caught and ignored, so a missing top manager does
            // not interrupt result handling.
            if (ActivityHelper.Companion != null
                    && ActivityHelper.Companion.find(getActivity(), PhotoTopManager.class) != null) {
                ActivityHelper.Companion.find(getActivity(), PhotoTopManager.class).setTitle(userName);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 刷新内容
     */
    private void refreshContent() {
        // While offline, the user gets a toast and the spinners are ended; the views are not
        // touched.
        if (!AndroidUtils.isNetworkAvailable()) {
            ToastUtils2.getInstance().show(getActivity(), R.string.base_network_unavailable);
            finishRefresh();
            return;
        }
        if (null == recyclerView) {
            return;
        }
        recyclerView.setEmptyView(0);
        recyclerView.setEmptyView(null);
        recyclerView.clearDefaultView();
        // The background resource is cleared before a plain white color is applied.
        contentView.setBackgroundResource(0);
        contentView.setBackgroundColor(getContext().getResources().getColor(R.color.color_ffffff));
        showRefreshing();
    }

    /**
     * 停止加载动画
     */
    private void stopLoadingAnim() {
        if (null != loadingAnim && loadingAnim.getVisibility() == View.VISIBLE) {
            loadingAnim.cancelAnimation();
        }
    }

    /**
     * 打开照片详情页
     * 
     * @param position 照片位置
     */
    private void openPhotoDetail(int position) {
        // Passes the adapter's current album list, the clicked index and the paging flag, so the
        // detail screen opens at that album.
        PhotoIntent photoIntent = new PhotoIntent();
        photoIntent.userId = userId;
        photoIntent.userName = userName;
        photoIntent.avatar = avatar;
        photoIntent.photoAlbums = recyclerAdapter.getAlbums();
        photoIntent.index = position;
        photoIntent.hasNex = hasNext;
        PhotoDetailActivity.start(getActivity(),photoIntent);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The presenter is attached and the adapter is created with an empty list before any
        // request, so later callbacks always find recyclerAdapter set.
        userId = getActivity().getIntent().getStringExtra("userid");
        presenter = new PhotoManagerPresenter();
        presenter.attachView(this);
        EventBus.getDefault().register(this);
        registerNetworkListener();
        setupAdapter(new ArrayList<>());
        // Starting offline shows the network error view instead of refreshing; onConnected later
        // restores the list.
        if (!AndroidUtils.isNetworkAvailable()) {
            showNetworkError(20);
        } else {
            refreshContent();
        }
    }

    /**
     * 设置适配器
     * 
     * @param albums 相册列表
     */
    private void setupAdapter(List<PhotoAlbum> albums) {
        // Each call creates a new adapter and registers this class as the loading listener. The
        // empty view is enabled only for a null or empty list.
        recyclerAdapter = new PhotoAlbumAdapter(getActivity(), albums);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        recyclerView.setEmptyViewEnabled(albums == null || albums.isEmpty());
        recyclerView.setEmptyView(R.layout.no_load_more_view);
        recyclerView.setClipChildren(false);
        bindItemTouchListener();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        contentView = getActivity().findViewById(R.id.photo_album_content);
        recyclerView = contentView.findViewById(R.id.photo_album_recycler);
        headerView = contentView.findViewById(R.id.albums_header_layout);
        loadingHelper = new CardStateHolder(headerView);
        loadingAnim = contentView.findViewById(R.id.albumloading_view);
        networkErrorView = contentView.findViewById(R.id.album_error_view);
        TextView headerTitle = headerView.findViewById(R.id.albums_header_title);
        headerTitle.setTextColor(getContext().getResources().getColor(R.color.color_333333));
    }

    /**
     * 条目点击，点击根视图时打开照片详情
     *
     * @param childView 子视图
     * @param viewType 被点击视图的ID
     * @param data 视图数据
     * @param position 位置
     * @return 始终返回 false
     */
    private boolean onItemClicked(View childView, int viewType, PhotoAlbum data, int position) {
        switch (viewType) {
            case 2131363011:
                // Taps on the same view within 1000 ms are ignored.
                if (AndroidUtils.isRepeatedClick(childView, 1000L)) {
                    return false;
                }
                // The clicked position is decremented by one before it is used as the index into
                // the album list.
                openPhotoDetail(position - 1);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 请求照片
     * 
     * @param isRefresh 是否刷新
     */
    private void requestPhotos(boolean isRefresh) {
        // The isRefresh flag is not passed on; lastCursor alone selects the page: "0" after
        // onRefresh, or the adapter's last create time after onLoadMore.
        if (null != presenter) {
            presenter.getPhotoAlbums(userId, lastCursor,6);
        }
    }

    /**
     * 添加相册
     * 
     * @param albums 相册
     * @param hasNext 是否有下一页
     */
    private void appendAlbums(List<PhotoAlbum> albums, boolean hasNext) {
        if (recyclerAdapter == null) {
            setupAdapter(albums);
        } else {
            recyclerAdapter.addAlbums(albums);
        }
        setHasNext(hasNext);
        finishRefresh();
    }

    /**
     * 设置是否还有下一页
     * 
     * @param hasNext 下一页
     */
    private void setHasNext(Boolean hasNext) {
        // A false value sets noMoreData and appends a sentinel album with photoType 2 to mark the
        // end. This requires recyclerAdapter to be non-null.
        this.hasNext = hasNext;
        if (hasNext) {
            return;
        }
        noMoreData = true;
        PhotoAlbum albumInfo = new PhotoAlbum();
        albumInfo.photoType = 2;
        ArrayList<PhotoAlbum> photoAlbums = new ArrayList<>();
        photoAlbums.add(albumInfo);
        recyclerAdapter.addAlbums(photoAlbums);
    }

    @Override
    public void onDisconnected() {
        // When the list is empty, the full error view is shown; otherwise a toast keeps the loaded
        // albums visible.
        finishRefresh();
        if(recyclerAdapter == null || recyclerAdapter.getAlbums() == null || recyclerAdapter.getAlbums().isEmpty()){
            showNetworkError(20);
        }else{
            ToastUtils2.getInstance().show(getActivity(), R.string.base_network_unavailable);
        }
    }

    public void showNetworkError(int errorType) {
        // The errorType argument is not read; the list is hidden and the error view is shown
        // instead.
        recyclerView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        // 始终使用固定样式，不使用传入的类型
        networkErrorView.setViewStyle(2097152);
    }

    @Override
    public void onStatus(int requestId, String msg, int errorCode) {
        // A failed request ends the spinners. The error view appears only if no adapter exists
        // yet.
        finishRefresh();
        if (null == recyclerAdapter) {
            showNetworkError(20);
        }
    }

    @Override
    public void onRefresh() {
        if (!AndroidUtils.isNetworkAvailable()) {
            ToastUtils2.getInstance().show(getActivity(), R.string.base_network_unavailable);
            finishRefresh();
            return;
        }
        if (null == recyclerAdapter) {
            finishRefresh();
            return;
        }
        recyclerView.setLoadMoreEnabled(true);
        // The list is cleared and the cursor reset before the request, so the response is treated
        // as a fresh first page.
        recyclerAdapter.setAlbums(null);
        page = 1;
        lastCursor = "0";
        noMoreData = false;
        requestPhotos(true);
    }

    @Override
    public void onLoadMore() {
        if (!AndroidUtils.isNetworkAvailable()) {
            ToastUtils2.getInstance().show(getActivity(), R.string.base_network_unavailable);
            finishRefresh();
            return;
        }
        if (noMoreData) {
            finishRefresh();
            return;
        }
        if (null == recyclerAdapter) {
            finishRefresh();
            return;
        }
        // The cursor comes from the newest loaded data, so each load-more continues after the last
        // album shown.
        lastCursor = recyclerAdapter.getLastCreateTime();
        requestPhotos(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // initViews must run before initData because initData uses recyclerView and contentView,
        // which initViews binds.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaching the presenter before unregistering listeners keeps late responses from
            // reaching this manager.
            presenter.detachView();
        }
        unregisterNetworkListener();
        EventBus.getDefault().unregister(this);
        stopLoadingAnim();
    }

    @Override
    public void onFriendsLoaded(ChatFriendsData friendsData) {

    }

    @Override
    public void onFailed(String msg) {

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onWarning(String msg) {

    }

    @Override
    public void onAlbumsResult(boolean isRefresh, PhotoAlbumsResponse response) {
        if (isRefresh) {
            // On refresh, a missing response or data ends the spinners and shows the empty state.
            // On load-more, it only ends the spinners.
            if (response == null || response.data == null) {
                finishRefresh();
                updateEmptyState(true);
                return;
            }
            showFirstPage(response.data.photoAlbum, response.has_next);
        } else {
            if (response == null || response.data == null) {
                finishRefresh();
                return;
            }
            appendAlbums(response.data.photoAlbum, response.has_next);
        }
        // Reached only when response.data is non-null, since both null cases return above. The
        // name then becomes the top bar title.
        userName = response.data.name;
        avatar = response.data.avatar;
        refreshTopAlbum();
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        networkErrorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // If no adapter exists yet, one is built with an empty list so the check below cannot hit
        // null. The list reloads only when it is empty.
        if(recyclerAdapter == null){
            setupAdapter(new ArrayList<>());
        }
        if(recyclerAdapter.getAlbums() == null || recyclerAdapter.getAlbums().isEmpty()){
            refreshContent();
        }
    }

    /**
     * EventBus delivers events to methods named onEventMainThread on the main thread.
     */
    public void onEventMainThread(StatusEvent event) {
        if (null == event) {
            return;
        }
        // A type-two event closes the screen. A type-one event removes the album whose first photo
        // id equals the event message.
        if (event.isTypeTwo()) {
            getActivity().finish();
            return;
        }
        if (event.isTypeOne()) {
            try {
                removeAlbumByPhotoId(event.message);
            } catch (Exception e) {
                // If removal throws, the first page is requested again with cursor "0", but the
                // list is not cleared first.
                lastCursor = "0";
                requestPhotos(true);
            }
        }
    }

    @Override
    public void onAlbumsLoaded(PhotoAlbumsResponse response) {
        // Only a response with missing data triggers the blocking dialog; a valid response is
        // ignored here.
        if (null != response && null != response.data) {
            return;
        }
        showDeleteDialog();
    }

    /**
     * 注册网络监听器
     */
    private void registerNetworkListener() {
        NetworkUtils.registerNetworkStatusChangedListener(this);
    }

    /**
     * 反注册网络监听器
     */
    private void unregisterNetworkListener() {
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
    }

    /**
     * 绑定Item触摸事件
     */
    private void bindItemTouchListener() {
        // Clicks go through ItemClickListener to onItemClicked.
        recyclerView.addOnItemTouchListener(
                new ItemClickListener<>(getContext(), recyclerAdapter, (childView, viewType, data, position) ->
                        PhotoContentManager.this.onItemClicked(childView, viewType, data, position)));
    }

}
