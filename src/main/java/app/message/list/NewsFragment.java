/*
 * Shows a paged list of news items, either official news (type 5, the default) or tutorials (any
 * other type), and gets its data from a NewsPresenter that answers through onDataLoaded or
 * onError. The view is built once in onCreateView and kept in rootView; later calls detach it,
 * reuse it and start a fresh load. Loads go from refresh to loadData to the presenter, and the
 * adapter's last item is the paging cursor for load-more. Items the ExposureScrollListener reports
 * are gathered in exposedItems and sent as one JSON batch from trackPageView, while clicks are
 * routed through Router by deep link or video id.
 */
package app.message.list;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.page.BasePresenterFragment;
import app.message.callback.NewsCallback;
import json.JsonUtils;
import app.data.model.LoadFlag;
import app.ui.recycler.GestureItemTouchListener;
import app.ui.recycler.ItemClickListener;
import app.util2.AndroidUtils;

import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.TutorialInfo;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.message.DeepLinkParser;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.notice.impl.NewsPresenter;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NewsFragment<T extends NewsInfo> extends BasePresenterFragment implements View.OnClickListener, GestureItemTouchListener.OnItemChildClickListener<T>, AfRecyclerView.LoadingListener, NewsCallback {
    private NewsPresenter newsPresenter;

    private View rootView;
    private AfRecyclerView recyclerView;
    private NewsAdapter<T> adapter;
    /**
     * Selects the feed: 5 loads official news through loadNews and any other value loads
     * tutorials. It also picks the toolbar, the name from getClsName and the id from getPageId.
     */
    private int type = 5; //默认取官方消息。 5是官方，6视频教程
    /**
     * Set on each handled item click and kept so onRequestPermissionsResult can pass permission
     * results back to that same Router.
     */
    private Router router = null;
    /**
     * Kept so onDestroyView can remove it and a reused rootView can add a new one; null means none
     * is attached.
     */
    private ItemClickListener touchListener = null;
    /**
     * Created lazily, holds no duplicates, and is set back to null after each report so the next
     * batch starts empty.
     */
    private List<T> exposedItems;
    private ExposureScrollListener exposureHelper;
    /**
     * Message 10 asks the exposure listener to check the rows now on screen. It is posted with a
     * delay from trackPageView and removed in onDestroyView so it cannot run once the view is
     * gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10){
                if (exposureHelper != null && recyclerView != null){
                    exposureHelper.checkExposure(recyclerView);
                }
            }
        }
    };

    /**
     * Stores the type in the arguments so onCreate reads it back, including when the system
     * recreates the fragment.
     */
    public static NewsFragment newInstance(int type) {
        NewsFragment fragment;
        if (type == 5) {
            fragment = new NewsFragment<>();
        } else {
            fragment = new NewsFragment<>();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onItemExposed(int position, View view){
        collectExposedItem(position,view);
    }

    /**
     * Skips positions with no item and views whose tag is not the very same object as the item at
     * that position, so a row bound to something else is not counted.
     */
    private void collectExposedItem(int position, View view) {
        if (null == adapter) return;
        T item = adapter.getItem(position);
        if (null == item) return;
        if (view.getTag() != item) return;
        if (null == exposedItems) {
            exposedItems = new ArrayList<>();
        }
        if (!exposedItems.contains(item)) {
            exposedItems.add(item);
        }
    }

    private void markNetworkUnavailable(){
        if (recyclerView != null) recyclerView.setNetworkAvailable(false);
    }

    /**
     * Each item becomes a CameraEffectTypeId with item_id set to its id as a string and item_type
     * left null. The list is serialized with JsonUtils and reported under event code 100100; for
     * example items with ids 7 and 9 give two entries, "7" and "9".
     */
    private void reportExposedItems(){
        if (null != exposedItems && exposedItems.size() > 0) {
            List<CameraEffectTypeId> ids = new ArrayList<>();
            for (T item : exposedItems) {
                CameraEffectTypeId id = new CameraEffectTypeId();
                id.item_type = null;
                id.item_id = String.valueOf(item.getId());
                ids.add(id);
            }
            String json = JsonUtils.toJson(ids);
            exposedItems.clear();
            exposedItems = null;
            //上报
            StatisticsManager.getInstance().reportSimpleExtra2(100100,json);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        //列表为空时刷新一下
        if (adapter != null && adapter.isListEmpty()) {
            refresh(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is removed from its old one before
        // it is returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            refresh(true);
            if (adapter != null) adapter.notifyDataSetChanged();
            // onDestroyView removed and nulled the listener, so a new one is added here; the null
            // check keeps a second one from stacking.
            if (touchListener == null && recyclerView != null && adapter != null) {
                touchListener = new ItemClickListener(getActivity(), adapter, this);
                recyclerView.addOnItemTouchListener(touchListener);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.inbox_news_fragment, container, false);
        ToolBar toolBar = rootView.findViewById(R.id.tool_bar);
        toolBar.setIvBackOnClickListener(this);

        // Official news gets a plain title; every other type gets the inbox title plus a right
        // action that opens a fixed deep link through Router.
        if (type == 5) {
            toolBar.setTitleText(R.string.pm_news);
        } else {
            toolBar.setTitleText(R.string.pm_inbox);
            toolBar.setIvRightAction1ImageResource(R.drawable.official_notice_icon);
            toolBar.setIvRightAction1Visible(View.VISIBLE);
            toolBar.setIvRightAction1OnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router router = new Router("msg");
                    Uri uri = Uri.parse("sampleapp://app.example/notify?type=web&userid=00000000-0000-0000-0000-000000000000");
                    router.handleMessageType(NewsFragment.this.getActivity(), new DeepLinkParser(uri), 0);
                }
            });
        }

        adapter = new NewsAdapter();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setEmptyView(R.layout.inbox_empty_layout, 1024, 0);
        recyclerView.setAdapter(adapter);
        touchListener = new ItemClickListener(getActivity(), adapter, this);
        recyclerView.addOnItemTouchListener(touchListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingListener(this);
        // Pull-to-refresh is off and load-more is on, so pages arrive through onLoadMore and
        // refreshes come from lifecycle callbacks.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadingViewEnable(true);

        // 增加曝光埋点
        exposureHelper = new ExposureScrollListener(1f,this::onItemExposed);
        // Checks run as the list scrolls; the delayed handler message covers the case where the
        // page shows without any scrolling.
        recyclerView.addOnScrollListener(exposureHelper);
        //第一次进入页面下拉刷新
        refresh(true);
        // The empty view stays off while the first load runs, so "no data" is not shown before
        // results arrive; onDataLoaded turns it back on when a page comes back empty.
        if (adapter.isListEmpty()) {
            recyclerView.setEmptyViewEnabled(false);
        }

        return attachToSwipeBack(rootView);
    }

    @Override
    public void retryRequest(LoopRetryBean bean) {
        if (bean == null) {
            return;
        }
        // Only handles retries of type 20, the type onError enqueues. With no items it does a full
        // reload, otherwise a load-more from the last item, and neither shows the loading view.
        if (bean.getRetry() && 20 == bean.getType()) {
            final boolean requestAll = adapter == null || adapter.getItemCount() == 0;
            loadData(requestAll, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != handler) {
            handler.removeMessages(10);
            handler.removeCallbacksAndMessages(null);
        }
        if (recyclerView != null && touchListener != null){
            recyclerView.removeOnItemTouchListener(touchListener);
            touchListener = null;
        }
        EventBus.getDefault().post(new LoadFlag());
        GlideUtil.clear(rootView);

    }

    /**
     * 曝光埋点
     */
    @Override
    protected void trackPageView() {
        super.trackPageView();
        // When page-view reporting is not allowed the collected exposures are sent. Otherwise an
        // exposure check is set 300 ms ahead, and removing the pending message first makes quick
        // repeated calls end in one check.
        if (!canReportPv()) {
            reportExposedItems();
        }else{
            if (null != handler) {
                handler.removeMessages(10);
                handler.sendEmptyMessageDelayed(10,300);
            }
        }
    }

    @Override
    public void onDataLoaded(Collection data) {
        adapter.appendItems(data);
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();

        dismissDialogs();

        if (data == null || data.size() == 0) {
            recyclerView.setEmptyViewEnabled(true);
            adapter.setHasMore(false);
        } else {
            adapter.setHasMore(true);
            if (adapter != null && recyclerView != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Updates the official news time in NoticesManager for type 5 and the tutorial time for
        // any other type.
        if (type == 5) {
            NoticesManager.getInstance().updateOfficialNewsTime();
        } else {
            NoticesManager.getInstance().updateTutorialTime();
        }

        if (adapter != null && adapter.getItemCount() > 0 ) {
            adapter.loadLastReadTimes();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (router != null){
            router.onPermissionResult(getActivity(), requestCode, permissions, grantResults,ComeFrom.DEEP_LINK);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return to the page when there is something to show.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        // With no more pages it only stops the load-more indicator, so it does not keep spinning.
        if (adapter.getHasMore()) {
            refresh(false);
        } else {
            recyclerView.completeLoadMore();
        }
    }

    /**
     * Returns false, not handled, when there is no activity or while newsPresenter.hasMoreNews()
     * is true. Quick repeat clicks are swallowed by returning true. Otherwise the click is
     * reported and routed: "web_text" links do nothing, "web" links with a videoId open the video
     * player, and other deep links go through DeepLinkParser. Items without a deeplink are
     * reported but not opened.
     */
    @Override
    public boolean onItemChildClick(View view, int position, T info, int childId) {

        if (getActivity() == null) {
            return false;
        }

        if (newsPresenter.hasMoreNews()) {
            return false;
        }

        if (pageLifecycle.isFastClick(view)) {
            return true;
        }

        reportItemClick(info);
        router = new Router("msg");

        //前往详情页面
        if (getActivity() != null && !TextUtils.isEmpty(info.deeplink)) {

            // This local type is the link's type and hides the fragment's feed type field.
            String type = info.getTypeByLink();
            if (TextUtils.equals(type, "web_text")) {
                return true;
            } else if (TextUtils.equals(type, "web") && !TextUtils.isEmpty(info.videoId)) {
                router.openVideoPlayer(getActivity(), info.videoId, null);
            } else {
                Uri uri = Uri.parse(info.deeplink);
                router.handleMessageType(getActivity(), new DeepLinkParser(uri), 0);
            }
        }

        return true;
    }

    public void reportItemClick(NewsInfo newsInfo) {
        StatisticsManager.reportItemIdEvent(100098, String.valueOf(newsInfo.getId()));
    }


    /**
     * A refresh always shows the loading view; for load-more the flag has no effect, since
     * loadData only shows it when refreshing.
     */
    private void refresh(boolean isRefresh) {
        loadData(isRefresh, true);
    }


    @Override
    protected BasePresenter createPresenter() {
        // newsPresenter stays null until this runs, and loadData and onItemChildClick call it
        // directly.
        newsPresenter = new NewsPresenter();
        return newsPresenter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onInvisible() {
        runOnMainThread(this::markNetworkUnavailable);
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.talriza.chat.net.R.id.iv_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onError(final int errorCode, final String errorMsg) {
        // Codes 110005 and 110006 end paging. Then, if the network is up, CommonUtils accepts the
        // code and type-20 retries are not used up, a retry is queued and nothing is shown.
        // Otherwise handleLoadResult shows the error.
        if (errorCode == 110005 || errorCode == 110006) {
            if (null != adapter) {
                adapter.setHasMore(false);
                recyclerView.setSegmentLoad(false);
            }
        }

        if (AndroidUtils.isNetworkAvailable() && CommonUtils.isErrorCode(errorCode) && !isRetryLimited(20)) {
            enqueueRetry(new LoopRetryBean(20));
            return;
        }
        handleLoadResult(recyclerView, adapter, errorCode, errorMsg, 64);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        refresh(true);
    }


    @Override
    public String getClsName() {
        // Type 6 maps to the tutorials name and 5 to the official one; any other type falls back
        // to the plain name.
        switch (type) {
            case 6:
                return "NewsFragment_TUTORIALS";
            case 5:
                return "NewsFragment_OFFICIAL";
            default:
                return "NewsFragment";
        }
    }

    @Override
    public int getPageId() {
        // Same mapping as getClsName: 6 gives 40, 5 gives 39, anything else 1000.
        switch (type) {
            case 6:
                return 40;
            case 5:
                return 39;
            default:
                return 1000;
        }
    }

    /**
     * For load-more the adapter's last item is the cursor; on refresh it stays null so the
     * presenter starts from the top. The tutorial feed needs a null or TutorialInfo cursor, and
     * any other NewsInfo subtype is logged with no request sent.
     */
    private void loadData(boolean isRefresh, boolean showLoadingView) {

        NewsInfo info = null;
        if(adapter!=null && !isRefresh){
            info = adapter.getLastItem(); //上拉刷新用
        }

        if (isRefresh && showLoadingView) {
            showLoadingState();
        }
        if (type == 5) {
            newsPresenter.loadNews(info);
        } else {
            if (info == null || info instanceof TutorialInfo) {
                newsPresenter.loadTutorials((TutorialInfo) info);
            } else {
                LogUtils.errorWithTag("NewsFragment", "unknown new type");
            }
        }
    }

    private void showLoadingState() {
        if (recyclerView != null) {
            // Clears the default view first so only the loading view shows.
            recyclerView.clearDefaultView();
            recyclerView.showLoadingView();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

}
