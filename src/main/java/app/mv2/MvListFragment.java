/*
 * Hosts the MV category list as a child fragment inside a page with back and close buttons. When a
 * pending video path arrives with a source equal to the preset MV id, it opens VideoPlayActivity
 * with the preset MV. The root view is inflated once and reused, and it is detached from any old
 * parent on each onCreateView. A ShareViewModel, scoped to the activity when there is one, loads
 * on creation and on each onVisible, and its loading state switches connectivity checks on or off.
 * setPendingPath and setPendingSource must be called before onCreateView for the launch to happen.
 */
package app.mv2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.share.ShareViewModel;

import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.mvlist.MvListActivity;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.PresetMvHelper;

import app.util2.AndroidUtils;

import java.io.File;

public class MvListFragment extends BaseFragment implements View.OnClickListener {

    private ShareViewModel viewModel;
    /**
     * Copied into every upload info built by createUploadInfo.
     */
    private String cameraFrom;
    private View rootView;
    /**
     * Set by the caller and cleared after a successful launch, so the player opens only once.
     */
    private String pendingPath;
    private String pendingSource;

    @Override
    public int getPageId() {
        return 71;
    }

    @Override
    public String getClsName() {
        return "MvListFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once, so setupViews and the child fragment transaction also run once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_mvlist_fragment, container, false);
            setupViews(rootView);
            LogUtils.errorWithTag("MvListFragment","onCreateView current pid "+
                    Thread.currentThread().getId());
        }
        // An Android view can have only one parent, so the cached root is removed from its old
        // container before being returned.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        if (!TextUtils.isEmpty(pendingPath) && TextUtils.equals(pendingSource, PresetMvHelper.getPresetMvId())) {
            MvDetailInfo info = PresetMvHelper.getPresetMvDetail();

            if (info != null) {
                String mvPath = info.getMaterial_url();
                // A local resource file is preferred when it exists; otherwise the material URL is
                // used.
                if (!TextUtils.isEmpty(info.resPath) && new File(info.resPath).exists()) {
                    mvPath = info.resPath;
                }

                VideoPlayActivity.startFromFragment(this,  11,
                        info,
                        mvPath,
                        createUploadInfo(), pendingPath, "from_system_album", ComeFrom.SYSTEM_ALBUM);
                // The path is cleared only when preset details were found, so a missing detail
                // leaves the launch for a later onCreateView.
                pendingPath = null;
            }
        }
        return rootView;
    }

    /**
     * The spacer's top margin is 8dp plus the status bar height, which keeps the header below the
     * status bar. The cast requires the spacer's parent to be a LinearLayout.
     */
    private void setupViews(View view) {
        addChildFragment();
        view.findViewById(R.id.left_btn).setOnClickListener(this::onBackClick);
        ((ImageButton)view.findViewById(R.id.close)).setOnClickListener(this);
        View child = view.findViewById(R.id.status_bar_height);
        LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) child.getLayoutParams();
        mlp.topMargin = AndroidUtils.dpToPxInt(view.getContext(), 8) +
                AndroidUtils.getStatusBarHeight(getContext());
        child.setLayoutParams(mlp);
    }

    private void onBackClick(View view) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
    /**
     * commitNow applies the replace immediately, and replace keeps only one category fragment in
     * the container.
     */
    public void addChildFragment() {
        MvCategoryFragment mvCategoryFragment = new MvCategoryFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content, mvCategoryFragment)
                .commitNow();
    }


    public void setCameraFrom(String from, ComeFrom comeFrom) {
        cameraFrom = from;
        setLogComeFrom(comeFrom);
    }

    private AfUploadVideoInfo createUploadInfo() {
        AfUploadVideoInfo info = new AfUploadVideoInfo();
        info.camera_from = cameraFrom;
        return info;
    }

    @Override
    public void onClick(View v) {
        // A second tap on the same view within 1000 ms is ignored.
        if (lifecycleObserver.isFastClick(v, 1000)) return;
        int id = v.getId();
        if (id == R.id.close) {
            closeActivity();
        }
    }

    /**
     * true starts the network check; false or null stops connectivity observing.
     */
    private void onStateChanged(Boolean state) {
        if (state != null && state) {
            checkNetworkOnLoad();
        } else {
            stopObservingConnectivity();
        }
    }

    /**
     * The host must be an MvListActivity, or the cast fails.
     */
    private void closeActivity() {
        MvListActivity activity = (MvListActivity) getActivity();
        if (activity != null) {
            activity.showDownloaded();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check makes setup run once per fragment instance. The activity scope lets other
        // fragments in the same activity share this ViewModel, and observing with the view
        // lifecycle owner stops updates when the view is destroyed.
        if (viewModel == null) {
            ViewModelStoreOwner provider = getActivity();
            if (provider == null) provider = this;
            viewModel = new ViewModelProvider(provider).get(ShareViewModel.class);
            viewModel.getLoadingState().observe(getViewLifecycleOwner(), this::onStateChanged);
            viewModel.load();
        }
    }

    /**
     * Connectivity observing stops first; the reload's state then arrives through onStateChanged,
     * which restarts it on true.
     */
    @Override
    public void onVisible() {
        stopObservingConnectivity();
        if (viewModel != null) {
            viewModel.load();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setPendingPath(String pendingPath) {
        this.pendingPath = pendingPath;
    }

    public void setPendingSource(String pendingSource) {
        this.pendingSource = pendingSource;
    }
}
