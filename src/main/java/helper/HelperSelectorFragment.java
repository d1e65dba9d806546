/*
 * Shows a help-center menu as a list and walks down its tree one fragment per level, keeping every
 * level in the static menuStack shared by all instances. A root instance fetches the menu through
 * UseOkHttp when nothing is cached, and onResult resets the stack to that root; for type 1 the
 * root is flattened so that group headers sit above their children. Tapping a non-leaf item pushes
 * its children and opens a nested instance at the next level, which reads them from the stack
 * instead of fetching. Destroying an instance pops one level. Leaf taps open a report editor, a
 * web page or a question-answer page, depending on type and item, while errors and lack of network
 * show a retry view.
 */
package helper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tn.lib.view.DefaultView;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.WebViewActivity;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.CommonUtils;

import networking.ResponseCallback;
import im.callback.ErrorCallback;
import ui.qafragment.QuestionAnswerFragment;
import app.ui.recycler.GestureItemTouchListener;
import app.ui.recycler.ItemClickListener;
import app.report.ReportEditorFragment;
import navigation.PageRouter;
import app.util2.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 *  帮助中心
 */
public class HelperSelectorFragment extends BaseSwipeBackFragment
        implements ItemClickListener.OnItemChildClickListener<HelperInfo>,
        ResponseCallback<List<HelperInfo>>,
        ErrorCallback,
        AfRecyclerView.LoadingListener {

    /**
     * Index 0 holds the root menu, and each higher index holds the children opened from the level
     * below it, so the stack size equals the number of open menu levels. The static new*Instance
     * factories reset it to null, which makes the next instance fetch the root again.
     */
    private static Stack<List<HelperInfo>> menuStack = null;
    private HelperAdapter adapter;
    private AfRecyclerView recyclerView;
    /**
     * Type 1 builds the flattened grouped menu whose leaves open a report editor or a web page.
     * Type 2 builds the plain list whose leaves open a question-answer page. The value is also
     * passed to getHelperMenu.
     */
    private int type = 1;
    private String title = "";
    private String videoId = "";
    private String photoId = "";

    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsManager.reportEvent(100081);
            String netType = NetworkTypeUtils.getNetworkType(getContext());
            if (TextUtils.equals(netType, "none")) {
                CommonUtils.showNoNetworkTip(getContext());
            } else {
                onRefresh();
            }
        }
    };

    // 创建实例
    private static BaseSwipeBackFragment createInstance(int type, String helperTitle, String videoId) {
        HelperSelectorFragment fragment = new HelperSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", helperTitle);
        // The key spelling must match the one read back in onCreate.
        bundle.putString("resourecebvideoid", videoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 2 root with no video id. Clearing menuStack makes the new root fetch its menu.
     */
    static public BaseSwipeBackFragment newListInstance(String helperTitle) {
        menuStack = null;
        return createInstance(2, helperTitle, null);
    }

    // 创建实例
    private static BaseSwipeBackFragment createPhotoInstance(int type, String helperTitle, String photoId) {
        HelperSelectorFragment fragment = new HelperSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", helperTitle);
        bundle.putString("resourecebphotoid", photoId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Type 1 root keyed by a video id. The bundle has no photo key, so onCreate reads photoId as
     * null.
     */
    static public BaseSwipeBackFragment newVideoInstance(String helperTitle, String videoId) {
        menuStack = null;
        return createInstance(1, helperTitle, videoId);
    }

    /**
     * Type 1 root that carries a photo id instead of a video id, so onCreate reads videoId as
     * null.
     */
    public static BaseSwipeBackFragment newPhotoInstance(String helperTitle, String photoId, boolean show) {
        menuStack = null;
        return createPhotoInstance(1, helperTitle, photoId);
    }

    /**
     * Builds the view passed to handleLoadResult on failure. Its main button opens the recording
     * screen, and its tip action retries through onRetryClick.
     */
    private View createErrorView() {
        DefaultView defaultView = new DefaultView(getContext());
        defaultView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        defaultView.setGravity(Gravity.CENTER_HORIZONTAL);
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_ALL);
        defaultView.setBtnText(getString(R.string.record_record_video));
        defaultView.setBtnClickListener(view -> openRecordRouter(view));
        defaultView.setTitleText(getString(R.string.oh_no));
        defaultView.setDescText(getString(R.string.cannot_load_content_check_your_internet_connection));
        defaultView.setTipOperationText(getString(R.string.try_again));
        defaultView.setDefaultImage(2131689477);
        defaultView.setTipOperationClickListener(view -> onRetryClick(view));
        return defaultView;
    }

    private void openRecordRouter(View view) {
        StatisticsManager.reportEvent(100119);
        PageRouter router = new PageRouter();
        // openFromActivity is used when the context is a FragmentActivity. Any other context,
        // including the null context of a detached fragment, goes through the generic open.
        if (getContext() instanceof FragmentActivity) {
            router.openFromActivity((FragmentActivity) getContext(), "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        } else {
            router.open(getContext(), "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        }
    }

    private void onRetryClick(View view) {
        StatisticsManager.reportEvent(100081);
        // A network type of "none" shows the no-network tip instead of refreshing, so no request
        // is sent offline.
        String netType = NetworkTypeUtils.getNetworkType(getContext());
        if (TextUtils.equals(netType, "none")) {
            CommonUtils.showNoNetworkTip(getContext());
        } else {
            onRefresh();
        }
    }

    private void setActivityTitle(String title) {
        // The host must be a SettingsActivity or the cast throws. A null activity, as in a
        // detached fragment, skips the title update.
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (activity != null) {
            activity.setToolbarTitle(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When a key is absent, type becomes 0 and the strings become null, replacing the
            // field defaults.
            type = bundle.getInt("type");
            title = bundle.getString("title");
            videoId = bundle.getString("resourecebvideoid");
            photoId = bundle.getString("resourecebphotoid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_helper_selector, container, false);
        recyclerView = (AfRecyclerView) view.findViewById(R.id.recycler_view);

        adapter = new HelperAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener<>(getActivity(), adapter, this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(R.layout.empty_video_online_playlist);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setEmptyView(R.layout.empty_video_online_playlist);
        recyclerView.setLoadingViewEnable(true);
        // Shows this fragment's own cached level (0 for the root) at once, also when the activity
        // rebuilds every level; onRefresh below then fetches only when no level is cached.
        int level = getArguments() != null ? getArguments().getInt("level") : 0;
        // The size check covers a stack shorter than this fragment's level. For example, when a
        // factory has just reset it, nothing is shown until a fetch completes.
        if (menuStack != null && menuStack.size() > level) {
            adapter.setData(menuStack.get(level));
        }
        onRefresh();
        return attachToSwipeBack(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each destroyed instance removes the top level, matching the push made when that level
        // was opened. Nothing is removed during a configuration change, because the recreated
        // fragments need the same levels. pop always takes the top entry, whichever instance ends,
        // so levels must close in last-opened, first-closed order.
        if (menuStack != null && !menuStack.isEmpty()
                && (getActivity() == null || !getActivity().isChangingConfigurations())) {
            menuStack.pop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores this level's title when it becomes visible again. This matters because opening
        // a type 2 leaf replaces the toolbar title with that leaf's description.
        if (!hidden) {
            setActivityTitle(title);
        }
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
        setActivityTitle(title);
    }

    @Override
    public void onRefresh() {
        boolean isNetworkConnected = NetworkUtils2.isNetworkConnected(VshowApplication.getInstance());
        if (isNetworkConnected) {
            if (menuStack == null || menuStack.size() == 0) {
                UseOkHttp useOkHttp = new UseOkHttp();
                // This fragment is passed as both callbacks: data arrives in onResult and failures
                // arrive in onError.
                useOkHttp.getHelperMenu(type, this, this);
            }
        } else {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
            if (recyclerView != null){
                recyclerView.completeLoadMore();
                recyclerView.completeRefresh();
                recyclerView.setDefaultView(false);
                // Passes -99 with an empty message so that going offline ends in the same error
                // view as a failed request. Before onCreateView, recyclerView is null and only the
                // toast appears.
                onError(-99, "");
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled, so this only ends any loading indicators that are showing.
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();
    }

    @Override
    public String getClsName() {
        // The privacy-policy title reports the bare class name and page id 20. Any other title is
        // appended to the name: "Account" gives "HelperSelectorFragment_Account", and a null title
        // gives "HelperSelectorFragment_null".
        if (TextUtils.equals(title, getString(R.string.privacy_policy))) {
            return "HelperSelectorFragment";
        }
        return "HelperSelectorFragment_" + title;
    }

    @Override
    public int getPageId() {
        if (TextUtils.equals(title, getString(R.string.privacy_policy))) {
            return 20;
        }
        return super.getPageId();
    }

    @Override
    public void onResult(List<HelperInfo> helpers) {
        // A null list leaves both the cached levels and the adapter unchanged.
        if (helpers == null)
            return;

        // Clears every cached level, so after a result the stack always holds exactly one root
        // level.
        if (menuStack == null)
            menuStack = new Stack<>();
        else
            menuStack.clear();

        if (type == 1) {
            // Flatten groups: each non-leaf item is followed by its children
            List<HelperInfo> result = new ArrayList<>();
            // Example: the root [A(children a1, a2), B(leaf)] becomes [A, a1, a2, B] with A marked
            // as a group. Only one level is flattened, so a1's own children are not added.
            for (HelperInfo item : helpers) {

                result.add(item);

                if (!item.isLeaf()) {
                    item.setGroup(true);
                    result.addAll(item.getChildren());
                }
            }
            menuStack.push(result);
        } else {
            menuStack.push(helpers);
        }

        // Before onCreateView the adapter is null. onCreateView then picks up the data from
        // menuStack instead.
        if (adapter != null)
            adapter.setData(menuStack.peek());
    }

    @Override
    public void onError(int code, String msg) {
        // A new error view is built for every error and passed, together with the code and
        // message, to the base class's handleLoadResult.
        handleLoadResult(recyclerView, adapter, code, msg, 0, createErrorView());
    }

    @Override
    public boolean onItemChildClick(View childView, int group, HelperInfo value, int position) {
        // Group headers created by the type 1 flattening ignore taps.
        if (value.isGroup()) return false;

        if (value.isLeaf()) {
            if (type == 1) {

                // Editable leaves open the report editor in the container with this instance's
                // video and photo ids. Other leaves open their path in a web page titled with
                // their description.
                if (value.isEditable())
                    addFragment(ReportEditorFragment.newInstance(value, videoId, photoId), R.id.container);
                else {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("bannerhtmlurl", value.getPath());
                    intent.putExtra("web_title", value.getDescription());
                    startActivity(intent);
                }

                return true;

            } else if (type == 2) {
                setActivityTitle(value.getDescription());
                addFragment(QuestionAnswerFragment.newInstance(value), R.id.container);
                return true;
            }
        } else {
            // Pushes the children first so the new nested instance finds them on top of the stack
            // in onCreateView and skips the fetch.
            menuStack.push(value.getChildren());
            // The nested instance keeps this instance's type and video id. photoId is added
            // separately because createInstance stores only the video key. Its level is the index
            // of the children just pushed: with the root at 0 and one push, the level is 1.
            BaseSwipeBackFragment nested = createInstance(type, value.getDescription(), videoId);
            nested.getArguments().putString("resourecebphotoid", photoId);
            nested.getArguments().putInt("level", menuStack.size() - 1);
            addFragment(nested, R.id.container);
        }
        return false;
    }

    @Override
    public void onRetry() {
        onRefresh();
    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    static class HelperAdapter extends RecyclerView.Adapter<HelperItemHolder>
            implements ItemClickListener.ItemProvider<HelperInfo> {
        /**
         * getChildIds returns this same array for every item.
         */
        private static final int[] clickableIds = new int[]{
                2131363879
        };

        private List<HelperInfo> items = null;

        @Override
        public int getItemCount() {
            if (items == null)
                return 0;
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a plain item, 1 is a group header, and 2 is a group header at position 0.
            // For [A, a1, a2, B] with A as the group, the types are 2, 0, 0, 0.
            HelperInfo info = getItem(position);
            if (info != null && info.isGroup()) {
               return position == 0 ? 2 : 1;
            }
            return 0;
        }

        @Override
        public HelperInfo getItem(int position) {
            if (items == null)
                return null;
            // Out-of-range positions and failed lookups are logged and return null.
            // getItemViewType maps null to type 0, and bindInfo skips it without setting any text.
            if (position >= items.size()) {
                LogUtils.errorWithTag("HelperAdapter", "position is great than data size");
                return null;
            }

            try {
                return items.get(position);
            } catch (Exception e) {
                LogUtils.errorWithTag("HelperAdapter", e.toString());
                return null;
            }
        }

        @Override
        public HelperItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both header types use the group layout. The holder's minor flag is true for type 1
            // and false for the first-row header, type 2.
            final int layoutId =  viewType == 0 ? R.layout.layout_helper_item : R.layout.layout_helper_group_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return viewType == 0 ? new HelperItemHolder(view) : new HelperGroupHolder(view, 2 != viewType);
        }

        @Override
        public void onBindViewHolder(HelperItemHolder holder, int position) {
            holder.bindInfo(getItem(position));
        }

        /**
         * A null list keeps the current items. The list is held by reference, not copied, so it
         * shares its contents with the menuStack entry it came from.
         */
        public void setData(List<HelperInfo> info) {
            if (info != null) {
                items = info;
                notifyDataSetChanged();
            }
        }

        @Override
        public int[] getChildIds(HelperInfo item) {
            return clickableIds;
        }
    }

    static class HelperItemHolder extends RecyclerView.ViewHolder {
        TextView descriptionView;

        HelperItemHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.description);
        }

        public void bindInfo(HelperInfo info) {
            if (info == null)
                return;
            descriptionView.setText(info.getDescription());
        }
    }

    static class HelperGroupHolder extends HelperItemHolder {
        /**
         * Rebinds descriptionView to the R.id.group view, so the inherited bindInfo writes header
         * titles there instead of into R.id.description.
         */
        public HelperGroupHolder(View itemView, boolean minor) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.group);

        }
    }
}
