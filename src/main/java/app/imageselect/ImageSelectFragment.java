/*
 * Shows the device's images in a grid for picking one, driven by an ImageSelectViewModel scoped to
 * the activity. When its view is created, the fragment registers with EventBus and binds its
 * views. In onActivityCreated it builds the grid and observes the view model's image list, default
 * selection, picked selection and load status, and onResume starts the image load once storage
 * permission is present. Image-list emissions are cumulative, so only the tail the adapter lacks
 * is appended. Status values switch among a loading animation, the grid, a permission prompt built
 * in the network-error stub, and a no-data view; both stubs are inflated on first need.
 */
package app.imageselect;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.page.BaseFragmentWithActivity;
import app.gallery.ImagePickerAdapter;
import app.gallery.SpacingItemDecoration;
import app.permission.PermissionHelper;
import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;
import com.talriza.chat.utils.ViewUtils;

import app.util2.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionUtils2;

public class ImageSelectFragment extends BaseFragmentWithActivity {

    private ImagePickerAdapter adapter;
    private RecyclerView recyclerView;
    private ViewStub networkErrorStub;
    /**
     * Null until showNetworkError first inflates networkErrorStub; a ViewStub can be inflated only
     * once, so every later call reuses this view.
     */
    private View networkErrorView;
    private ViewStub noDataStub;
    /**
     * Null until showNoData first inflates noDataStub, then reused in the same way as
     * networkErrorView.
     */
    private View noDataView;
    private LoadingAnimView loadingView;
    /**
     * Read from the "mvId" argument that newInstance stores; it is used only as the page-view
     * title and stays null when the fragment has no arguments.
     */
    private String mvId;
    private ImageSelectViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mvId = args.getString("mvId");
        }
    }

    @Override
    protected void trackPageView() {
        // The title is mvId, which may be null if the fragment was created without newInstance.
        PvLogParams logRecord = new PvLogParams();
        logRecord.title = mvId;
        super.reportPageView(logRecord);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is undone in onDestroy(). While registered, onEventMainThread receives
        // ImageSelectInfo events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View view = inflater.inflate(R.layout.fragment_image_selector, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A load starts here only while the status is still unset or -2, and only once storage
        // permission is granted. A denied first attempt can therefore be retried on a later onResume().
        if (viewModel != null && !viewModel.isLoaded() && PermissionUtils2.hasStoragePermissions(getContext())) {
            viewModel.loadImageMedia(getContext(), true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so other fragments of that activity share this instance and its
        // loaded lists. It must exist before setupRecyclerView, which passes it to the adapter.
        viewModel = new ViewModelProvider(getActivity()).get(ImageSelectViewModel.class);

        setupRecyclerView();

        // Observers are tied to the view lifecycle, so they stop with this view and are added
        // afresh for a new one.
        viewModel.getImageList().observe(getViewLifecycleOwner(), this::updateMediaList);
        viewModel.getDefaultSelection().observe(getViewLifecycleOwner(), this::onDefaultImageSelected);
        viewModel.getPickedSelection().observe(getViewLifecycleOwner(), this::onItemSelected);
        viewModel.getStatus().observe(getViewLifecycleOwner(), this::onStateChanged);
    }

    private void bindViews(View parent) {
        recyclerView = parent.findViewById(R.id.piechart);
        networkErrorStub = parent.findViewById(R.id.networkException);
        noDataStub = parent.findViewById(R.id.no_data_stub);
        loadingView = parent.findViewById(R.id.en_btn);
        // Starts hidden; showLoading and hideLoading check this visibility before playing or
        // cancelling the animation.
        loadingView.setVisibility(View.GONE);
        initListeners(parent);
    }

    /**
     * Through ViewUtils on the parent view, the action is wired to onRetryClick, labelled
     * try_again2 and hidden, the container gets a transparent background, and then the container
     * is cleared.
     */
    private void initListeners(View parent) {
        ViewUtils.setViewActionClick(parent, this::onRetryClick);
        ViewUtils.setViewLabelRes(parent, R.string.try_again2);
        ViewUtils.setViewActionVisibility(parent, View.GONE);
        ViewUtils.setContainerBackground(parent, R.drawable.ic_trans_transparent);
        ViewUtils.clearContainerView(parent);
    }

    /**
     * Posts an empty clip list, because setClips turns null into an empty list; it does not
     * restart the media load.
     */
    private void onRetryClick(View view) {
        if (viewModel != null) {
            viewModel.setClips(null);
        }
    }

    private void setupRecyclerView() {
        int size = AndroidUtils.dpToPxInt(getContext(), 92);
        int spacing = AndroidUtils.dpToPxInt(getContext(), 2);
        // Integer division gives whole cells of 92dp plus 2dp spacing. Example: at 3 px per dp, a
        // cell is 276 + 6 = 282 px, so a 1080 px screen gets 1080 / 282 = 3 columns.
        int spanCount = AndroidUtils.getScreenWidth(getContext()) / (size + spacing);
        // The adapter starts with no items; rows arrive through updateMediaList.
        adapter = new ImagePickerAdapter(null, getContext(), viewModel, 1);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing, spacing, spacing, true));
        recyclerView.setAdapter(adapter);
    }

    public static ImageSelectFragment newInstance(String mvId) {
        ImageSelectFragment fragment = new ImageSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mvId", mvId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Null comes before any load and shows the no-data view. 0 is loading, 1 shows the grid, -2
     * shows the permission prompt, and any other value such as -1 shows the grid area with the
     * no-data view over it.
     */
    private void onStateChanged(Integer state) {
        if (state == null) {
            hideLoading();
            showNoData();
            return;
        }

        switch (state) {
            case 0:
                // showContent here only restores the grid if the permission prompt was showing
                // from an earlier -2.
                showLoading();
                showContent();
                break;

            case 1:
                hideLoading();
                hideNoDataView();
                showContent();
                break;

            case -2:
                hideLoading();
                hideNoDataView();
                showNetworkError();
                break;

            default:
                hideLoading();
                showContent();
                showNoData();
                break;
        }
    }

    private void hideNoDataView() {
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the permission prompt is visible: it hides the prompt and brings back the
     * grid that showNetworkError hid. Otherwise the grid's visibility is left unchanged.
     */
    private void showContent() {
        if (networkErrorView != null && networkErrorView.getVisibility() == View.VISIBLE) {
            networkErrorView.setVisibility(View.GONE);
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The view model posts the same growing list after each batch, so the adapter's current count
     * marks how far rows were already added.
     */
    private void updateMediaList(List<MediaInfo> list) {
        if (list == null) {
            return;
        }
        if (adapter != null) {
            int count = adapter.getItemCount();
            int listSize = list.size();

            if (listSize > 0) {
                hideLoading();
            }

            // Example: with 10 rows in the adapter and 25 in the list, rows for indices 10 to 24
            // are built and keep those indices. A list of equal or smaller size adds nothing.
            if (listSize - count > 0) {
                ImageSelectInfo defaultItem = null;
                ArrayList<ImageSelectInfo> items = new ArrayList<>();

                for (int i = count; i < listSize; i++) {
                    MediaInfo media = list.get(i);
                    ImageSelectInfo info = new ImageSelectInfo(media, i);

                    // A default entry is marked selected right away and stamped with
                    // elapsedRealtime, the clock since boot.
                    if (media.isDefaultImage) {
                        info.selected = true;
                        info.selectedTime = SystemClock.elapsedRealtime();
                        defaultItem = info;
                    }

                    items.add(info);
                }

                adapter.addItems(items);

                // If one batch holds more than one default entry, only the last one is passed on.
                if (defaultItem != null) {
                    onDefaultImageSelected(defaultItem);
                }
            }
        } else {
            // Without an adapter, the grid and adapter are built here instead; this call's list is
            // not added.
            setupRecyclerView();
        }
    }

    private void onDefaultImageSelected(ImageSelectInfo info) {
        applySelection(info, false);
    }

    private void applySelection(ImageSelectInfo selection, boolean override) {
    }

    private void onItemSelected(ImageSelectInfo selection) {
        updateSelection(selection, false);
    }

    /**
     * Null input or a missing adapter ends the call. adapter.updateItem returns the matching item
     * after the update, or null when it finds none.
     */
    private void updateSelection(ImageSelectInfo selection, boolean override) {
        if (selection == null || adapter == null) {
            return;
        }

        ImageSelectInfo updated = adapter.updateItem(selection);

        if (updated != null) {
            applySelection(updated, override);
        } else if (!override) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showLoading() {
        // The animation starts only while the view is not VISIBLE; this method does not change the
        // view's visibility.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.playAnimation();
        }
    }

    private void hideLoading() {
        // The animation is cancelled only while the view is not GONE.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.cancelAnimation();
        }
    }

    private void showNetworkError() {
        if (networkErrorView == null) {
            networkErrorView = networkErrorStub.inflate();
            View button = networkErrorView.findViewById(R.id.religious);
            TextView title = networkErrorView.findViewById(R.id.try_again);
            // The title shows the go-to-settings permission text, because this view is used for a
            // missing storage permission.
            title.setText(getString(R.string.go_to_settings_for_permission));
            // Taps go through ThrottledClickListener, bound to the fragment's lifecycleObserver,
            // which calls onThrottledClick.
            button.setOnClickListener(new ThrottledClickListener(lifecycleObserver) {
                @Override
                protected void onThrottledClick(View v) {
                    // Opens the permission settings screen for this fragment with the value 14,
                    // which is passed through as it stands.
                    PermissionHelper.openPermissionSettingsForFragment(ImageSelectFragment.this, 14);
                }
            });
        }
        networkErrorView.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            // The grid is hidden while the prompt shows; showContent brings it back.
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (noDataView == null) {
            noDataView = noDataStub.inflate();
            // Made transparent so whatever lies behind the no-data view stays visible; the grid is
            // not hidden here.
            noDataView.setBackgroundColor(getResources().getColor(com.talriza.chat.net.R.color.transparent));
            TextView noDataText = noDataView.findViewById(R.id.no_data_text);
            noDataText.setText(R.string.images_not_found);
        }
        noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getClsName() {
        return "ImageSelectFragment";
    }

    @Override
    public int getPageId() {
        return 52;
    }

    /**
     * Called by EventBus on the main thread for each posted ImageSelectInfo while the fragment is
     * registered; override is true, so an unmatched item does not redraw the grid.
     */
    public void onEventMainThread(ImageSelectInfo info) {
        updateSelection(info, true);
    }


}
