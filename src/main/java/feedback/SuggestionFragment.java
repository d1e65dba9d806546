/*
 * Lists help topics ("helpers") fetched through UseOkHttp.getHelperMenu and marks the row for the
 * position given to newInstance. A tap passes the helper to the listener set with setListener and
 * then goes back. The list is loaded when the view is built and again each time onVisible runs.
 */
package feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.net.R;
import com.talriza.chat.base.ui.BaseSwipeBackFragment;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.feedback.HelperAdapter;

public class SuggestionFragment extends BaseSwipeBackFragment implements HelperAdapter.OnHelperClickListener {

    private HelperAdapter helperAdapter;
    private AfRecyclerView helperList;
    private List<HelperInfo> helperItems;
    /**
     * Read from the arguments in initAdapter. It stays -1 when no bundle is present.
     */
    private int selectedPosition = -1;
    /**
     * Gets the chosen helper before the page closes. FeedbackEditorFragment registers itself here.
     */
    private HelperAdapter.OnHelperClickListener listener;

    private void initAdapter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedPosition = bundle.getInt("position");
        }

        // The adapter wraps helperItems directly, so onHelperMenuLoaded refills this same list and
        // notifies rather than building a new adapter.
        helperItems = new ArrayList<>();
        helperAdapter = new HelperAdapter(helperItems);
        helperList.setAdapter(helperAdapter);
        helperAdapter.setListener(this);

        helperList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Uses the adapter position, so recycled views are marked again for their new item.
                // The list's header takes position 0, so item i sits at i + 1.
                int pos = helperList.getChildAdapterPosition(view);
                view.setSelected(pos != RecyclerView.NO_POSITION && pos == selectedPosition + 1);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });

        // First load. onVisible loads again.
        loadHelpers();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131558980, container, false);
        // initViews must run before initAdapter, because initAdapter uses helperList.
        initViews(root);
        initAdapter();
        return root;
    }

    private void initViews(View root) {
        helperList = root.findViewById(R.id.fragment_recycler);
        // Refresh and load-more are turned off, so the list is loaded in one request.
        helperList.setRefreshEnabled(false);
        helperList.setLoadMoreEnabled(false);
        helperList.setLayoutManager(new LinearLayoutManager(getContext()));
        setToolbarTitle(getString(2131886927));
    }

    public static SuggestionFragment newInstance(int position) {
        SuggestionFragment fragment = new SuggestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadHelpers() {
        UseOkHttp client = new UseOkHttp();
        // Success goes to onHelperMenuLoaded and failure goes to onLoadError.
        client.getHelperMenu(3,
                menu -> onHelperMenuLoaded(menu),
                (errorCode, msg) -> onLoadError(errorCode, msg));
    }

    /**
     * Only the children of the first menu entry are shown; an empty list leaves the page empty.
     */
    private void onHelperMenuLoaded(List<HelperInfo> helperInfoList) {
        // Ends any loading state and turns off the empty view before the items are replaced.
        helperList.completeLoadMore();
        helperList.setEmptyViewEnabled(false);
        helperItems.clear();
        if (!helperInfoList.isEmpty()) {
            helperItems.addAll(helperInfoList.get(0).getChildren());
        }
        helperAdapter.notifyDataSetChanged();
    }

    private void setToolbarTitle(String title) {
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (activity != null) {
            activity.setToolbarTitle(title);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        loadHelpers();
    }

    @Override
    public void onHelperClick(HelperInfo info, int position) {
        // Without a listener the page only closes.
        if (listener != null) {
            listener.onHelperClick(info, position);
        }

        if (getActivity() != null){
            getActivity().onBackPressed();
        }
    }

    private void onLoadError(int errorCode, String msg) {
        // Error display is left to the base class, which gets the list and adapter.
        handleLoadResult(helperList, helperAdapter, errorCode, msg);
    }

    public void setListener(HelperAdapter.OnHelperClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getClsName() {
        return "SuggestionFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Sets this page's title again whenever it is shown.
        if (!hidden) {
            setToolbarTitle(getString(2131886927));
        }
    }
}
