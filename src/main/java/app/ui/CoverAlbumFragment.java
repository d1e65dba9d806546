/*
 * Shows the device's images in a four-column grid and turns a chosen image into a cover.
 * ImageSelectViewModel supplies the media list, a load status, a default selection and a preview
 * selection, and the fragment observes all four. A status code switches between the loading, list,
 * empty and permission-prompt views. Both kinds of selection go to cropSelectedImage. When the
 * size passed to newInstance resolves to a positive crop size, it opens the crop screen; otherwise
 * it gives the media to the hosting CoverAlbumActivity. Storage access is requested first, and
 * media loading starts either immediately or from the permission result.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ImageSelectAdapter;
import app.imagepick.SelectedImageItem;
import app.imageselect.ImageSelectViewModel;
import app.permission.PermissionHelper;

import com.tn.lib.view.LoadingAnimView;
import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.camera.recorder.activity.editor.CoverAlbumActivity;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager;
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;
import com.talriza.chat.ui.activity.image.ImageCropActivity;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import app.util2.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permission.PermissionUtils2;

public class CoverAlbumFragment extends BaseFragment {
    private ImageButton closeButton;
    private RecyclerView albumList;
    private LoadingAnimView loadingView;
    /**
     * The stubs are inflated on first use, so permissionView and emptyView stay null until first
     * shown; the hide methods check for that.
     */
    private ViewStub permissionStub;
    private View permissionView;
    private ViewStub emptyStub;
    private View emptyView;
    private ImageSelectAdapter adapter;
    private ImageSelectViewModel viewModel;
    /**
     * Target cover size read from the arguments; it stays 0 when no arguments were set.
     */
    private int width;
    private int height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getContext()).inflate(2131558525,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: findViews must set albumList before setupRecyclerView uses it, and
        // setupRecyclerView creates viewModel before bindViewModel observes it.
        findViews(view);
        setupRecyclerView();
        bindViewModel();
    }

    private void bindViewModel() {
        // Media is loaded here only when the helper returns true. onRequestPermissionsResult loads
        // it for request code 1002 with the grant outcome.
        if(PermissionHelper.requestStorageForFragment(this)) {
            viewModel.loadImageMedia(getContext(),PermissionUtils2.hasStoragePermissions(getContext()));
        }
        // Observers use the fragment itself as the lifecycle owner, so they stay registered for
        // the fragment's lifetime rather than its view's.
        viewModel.getImageList().observe(this, this::onMediaListChanged);
        viewModel.getStatus().observe(this, this::updateViewState);
        viewModel.getDefaultSelection().observe(this, this::onSingleImageSelected);
        viewModel.getPreviewData().observe(this, this::onSelectionChanged);
        viewModel.setLoading(false);

        closeButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Preview selections and default selections both end in cropSelectedImage.
     */
    private void onSelectionChanged(SelectedImageItem itemData) {
        cropSelectedImage(itemData.selectInfo);
    }

    private void onSingleImageSelected(ImageSelectInfo info) {
        cropSelectedImage(info);
    }

    // Crops the image when a target size is set, otherwise hands the media straight to the activity
    private void cropSelectedImage(ImageSelectInfo info) {
        // Selections are ignored whenever canReportPv() returns false.
        if(!canReportPv()){
            return;
        }
        if (info != null) {
            MediaInfo media = info.getMediaInfo();
            String path = media == null ? null : media.filePath;
            // A null info, missing media or empty path leaves the selection without effect.
            if (!TextUtils.isEmpty(path)) {
                Uri uri = Uri.fromFile(new File(path));
                int[] size = getCropSize();
                int w = size[0];
                int h = size[1];
                // Cropping needs both dimensions positive; a zero or negative value in either
                // sends the media straight to the activity.
                if(w > 0 && h > 0) {
                    ImageCropActivity.startWithInfo(getActivity(), uri, 1, w,h,media,true);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof CoverAlbumActivity) {
                        ((CoverAlbumActivity) activity).onCoverSelected(media);
                    }
                }
            }
        }
    }

    private void onCloseClicked(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }


    /**
     * Status codes: 0 shows loading, 1 shows the list, -2 shows the permission prompt, and any
     * other value shows the empty view; a null status hides loading and shows the empty view,
     * leaving the permission view as it is.
     */
    private void updateViewState(Integer integer) {
        if(integer != null) {
            switch (integer) {
                case 0:
                    showLoading();
                    hidePermissionView();
                    break;
                case 1:
                    hideLoading();
                    hideEmptyView();
                    hidePermissionView();
                    break;
                case -2:
                    hideLoading();
                    hideEmptyView();
                    showPermissionView();
                    break;
                default:
                    hideLoading();
                    hidePermissionView();
                    showEmptyView();
                    break;
            }
        }else{
            hideLoading();
            showEmptyView();
        }
    }

    private void hidePermissionView() {
        // The list is made visible again only when the permission prompt was showing, so a hide
        // call before it was ever shown leaves the list untouched.
        if(permissionView!=null&& permissionView.getVisibility() == View.VISIBLE){
            permissionView.setVisibility(View.GONE);
            if(albumList!=null) {
                albumList.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }


    private void showEmptyView() {
        if (emptyView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached and reused on
            // later calls.
            View view = emptyStub.inflate();
            emptyView = view;
            view.setBackgroundColor(getResources().getColor(com.talriza.chat.net.R.color.transparent));
            ((TextView) (view.findViewById(R.id.tv_tips))).setText(2131887186);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showPermissionView() {
        // Inflated once; the throttled listener limits repeated taps on the tip that opens the
        // permission settings.
        if(permissionView == null){
            permissionView = permissionStub.inflate();
            permissionView.findViewById(R.id.tv_permission_tips).setOnClickListener(new ThrottledClickListener(getLifecycle()) {
                @Override
                protected void onThrottledClick(View v) {
                    PermissionHelper.openPermissionSettingsForFragment(CoverAlbumFragment.this, 14);
                }
            });
        }if(albumList!=null) {
            albumList.setVisibility(View.GONE);
        }
    }

    /**
     * The size stored here is read back in setupRecyclerView and feeds getCropSize.
     */
    public static CoverAlbumFragment newInstance(int width,int height){
        CoverAlbumFragment fragment = new CoverAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("width",width);
        bundle.putInt("height",height);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns two values read as width then height by cropSelectedImage; it is computed from the
     * requested size, the real screen width and the content height.
     */
    public int[] getCropSize(){
        return AndroidUtils.computeDefaultImageSize(width,height,AndroidUtils
                .getRealScreenWidth(getActivity()), AndroidUtils.getContentHeight(getActivity()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code loads media, passing whether every requested permission
        // was granted; other codes are ignored.
        if(1002 == requestCode){
            if(viewModel != null) {
                viewModel.loadImageMedia(getContext(), PermissionUtils2.verifyPermissions(grantResults));
            }
        }
    }

    private void setupRecyclerView() {
        viewModel = new ViewModelProvider(this).get(ImageSelectViewModel.class);
        adapter = new ImageSelectAdapter(null, getContext(), viewModel,20);
        // Four columns in a vertical grid.
        albumList.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        albumList.setAdapter(adapter);
        // Arguments are read here, before any selection can call getCropSize.
        if(getArguments()!=null) {
            width = getArguments().getInt("width");
            height = getArguments().getInt("height");
        }
    }

    private void findViews(View view) {
        closeButton = view.findViewById(R.id.closeButton);
        albumList = view.findViewById(R.id.album_list);
        loadingView = view.findViewById(R.id.loading_view);
        // The loading view starts hidden and appears only when the status becomes 0.
        loadingView.setVisibility(View.GONE);
        permissionStub = view.findViewById(R.id.layout_permission_tips);
        emptyStub = view.findViewById(R.id.stub_video_empty);
    }

    // Appends only the media entries the adapter does not hold yet
    private void onMediaListChanged(List<MediaInfo> mediaList) {
        if (mediaList == null) {
            return;
        }
        if(adapter != null) {
            // Only the tail beyond the adapter's current count is added. Example: the adapter
            // holds 20 and the list now has 50, so entries 20 to 49 are built, each with its list
            // index; a shorter or equal list adds nothing and removes nothing.
            int preCount = adapter.getItemCount();
            int mediaCount = mediaList.size();
            // Loading is hidden as soon as any media arrives, even before the status changes.
            if (mediaCount > 0) {
                hideLoading();
            }
            if (mediaCount - preCount > 0) {
                ArrayList<ImageSelectInfo> insertList = new ArrayList<ImageSelectInfo>();
                for (int i = preCount; i < mediaCount; i++) {
                    MediaInfo mediaInfo = mediaList.get(i);
                    ImageSelectInfo info = new ImageSelectInfo(mediaInfo, i);
                    // Items flagged as the default image arrive preselected, stamped with the
                    // current elapsed time.
                    if (mediaInfo.isDefaultImage) {
                        info.selected = true;
                        info.selectedTime = SystemClock.elapsedRealtime();
                    }
                    insertList.add(info);
                }
                adapter.addItems(insertList);
            }
        }
    }

    private void hideLoading() {
        // The visibility check means the animation is cancelled only on the first hide, and
        // showLoading likewise starts it only once.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    private void showLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            loadingView.playAnimation();
        }
    }

    @Override
    public String getClsName() {
        return "CoverAlbumFragment";
    }

    @Override
    public int getPageId() {
        return 90;
    }
}
