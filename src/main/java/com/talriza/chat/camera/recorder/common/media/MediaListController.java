package com.talriza.chat.camera.recorder.common.media;

import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.camera.recorder.media.MediaDir;

/**
 * Shows the media of the loader's current folder in the gallery grid, with the loading and the
 * "no media" views. A tap on a cell's toggle selects or unselects the media, a tap on the cell
 * opens it; both are handed on to the loader's MediaSelectListener.
 */
public class MediaListController {
    private static final int SPAN_COUNT = 4;

    private final RecyclerView recyclerView;
    private final GalleryDirChooser dirChooser;
    private final MediaLoader loader;
    private final MediaAdapter adapter;
    private final ViewStub loadingStub;
    private final ViewStub emptyStub;
    private View loadingView;
    private View emptyView;

    public MediaListController(RecyclerView recyclerView, GalleryDirChooser dirChooser, MediaLoader loader,
                               ThumbnailGenerator thumbnailGenerator, boolean needRecord,
                               ViewStub loadingStub, ViewStub emptyStub) {
        this.recyclerView = recyclerView;
        this.dirChooser = dirChooser;
        this.loader = loader;
        this.loadingStub = loadingStub;
        this.emptyStub = emptyStub;
        // The record entry is the grid's header cell.
        adapter = new MediaAdapter(thumbnailGenerator, needRecord);
        adapter.setItems(loader.getMediaList());
        adapter.setOnItemClickListener((mediaAdapter, position) -> {
            MediaInfo info = mediaAdapter.getItem(position);
            if (info == null) {
                return false;
            }
            info.selected = !info.selected;
            info.itemPosition = position;
            info.selectedTime = System.currentTimeMillis();
            loader.notifySelectChanged(info);
            return true;
        });
        adapter.setClickInterceptor((mediaAdapter, position) -> {
            MediaInfo info = mediaAdapter.getItem(position);
            if (info != null) {
                info.itemPosition = position;
                loader.notifyMediaClicked(info);
            }
            return true;
        });
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(recyclerView.getContext(), SPAN_COUNT));
        recyclerView.setAdapter(adapter);
        loader.setOnCompleteListener(this::onLoaded);
    }

    public MediaAdapter getAdapter() {
        return adapter;
    }

    public void startLoading() {
        if (loadingView == null && loadingStub != null) {
            loadingView = loadingStub.inflate();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        showEmpty(false);
    }

    /** Loads the media again, e.g. after the gallery changed; does nothing once the host is gone. */
    public void refresh(Fragment host) {
        if (!host.isAdded()) {
            return;
        }
        loader.loadMedia();
        startLoading();
    }

    /** The loader switched folders: its media list now holds that folder's media. */
    public void showDir(MediaDir dir) {
        adapter.setItems(loader.getMediaList());
        dirChooser.setSelectedPosition(Math.max(0, loader.getDirs().indexOf(dir)));
        recyclerView.scrollToPosition(0);
        showEmpty(loader.getMediaList().isEmpty());
    }

    private void onLoaded() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        adapter.setItems(loader.getMediaList());
        showEmpty(loader.getMediaList().isEmpty());
    }

    private void showEmpty(boolean empty) {
        if (emptyView == null && empty && emptyStub != null) {
            emptyView = emptyStub.inflate();
        }
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}
