/*
 * Shows a grid dialog of paster items for the user to pick from. The choice goes back through the
 * dialog's listener, and its index is kept in pageValues. onCreate starts network observing, and
 * onCreateView builds the grid from PasterDowload's current list and shows a retry tip when
 * offline. When the network comes back, reloadData registers for list updates and asks the
 * downloader to load on a worker thread, and onListUpdated then pushes the refreshed list into the
 * adapter. Dismissing the dialog clears the stored new-paster ids and stops network observing.
 */
package com.talriza.chat.camera.recorder.fragment.effects.paster;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;


import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.ui.network.NetworkConnectionLiteView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TimingLog;

import java.util.List;

import app.editor2.EffectDialog;
import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;
import app.editor2.ItemSelectFilter;

import app.util2.NetworkUtils2;

import executor.AppExecutors;

public class PasterChooserMediator extends EffectDialog implements
        ItemClickListener, ItemSelectFilter, ListUpdateListener {
    private NetworkConnectionLiteView networkView;

    private PasterAdapter adapter;
    private ItemSelectFilter itemSelectFilter;
    private AfRecyclerView recyclerView;
    private PasterDowload downloader;
    private boolean dataRequested = false;
    protected final Object dataLock = new Object();

    /**
     * The adapter is created before any view exists and sends clicks to onItemClick and selection
     * checks to canSelect.
     */
    public PasterChooserMediator() {
        adapter = new PasterAdapter();
        adapter.setItemClickListener(this);
        adapter.setSelectionChecker(this);
    }


    /**
     * Does nothing while the network is available or view is null. The ViewStub is inflated only
     * on the first call, because a stub can inflate just once; later calls only show the inflated
     * view again.
     */
    private void showNetworkTip(View view) {
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            if (view != null) {
                if (networkView == null) {
                    ViewStub viewStub = view.findViewById(R.id.network_stub);
                    viewStub.inflate();
                    networkView = view.findViewById(R.id.network_view);
                    networkView.setText(R.string.lannetro_network_error_tap_retry);
                } else {
                    networkView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void reloadData() {
        if (networkView != null) {
            networkView.setVisibility(View.GONE);
        }
        downloader = PasterDowload.getInstance();
        downloader.addUpdateListener(this);
        requestData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter.setActivity(getActivity());
        startNetworkObserve();
    }

    /**
     * When no filter is assigned, every index can be selected.
     */
    @Override
    public boolean canSelect(int index) {
        if (itemSelectFilter != null) {
            return itemSelectFilter.canSelect(index);
        } else {
            return true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_recycle_paster, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        Rect rect = new Rect();
        getActivity().getWindowManager().getDefaultDisplay().getRectSize(rect);
        int dp72 = VshowApplication.getInstance().dpToPx(72f);
        // Example: at density 3, dp72 is 216 px and five columns need 1080 px, so a screen 1000 px
        // wide gets 4 columns.
        if (rect.right < (dp72 * 5)) {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(layoutManager);
        }
        List<AfPasterInfo> pasterInfos = PasterDowload.getInstance().getPasterList();
        if (pasterInfos != null) {
            for (AfPasterInfo info : pasterInfos) {
                // Entries that still have download 1 with some progress are reset to 0 and 0
                // before the list is shown.
                if (info.download == 1 && info.progress > 0) {
                    info.download = 0;
                    info.progress = 0;
                }
            }
        }

        adapter.setPasterList(pasterInfos);
        adapter.setRecyclerView(recyclerView);
        // Uses index 1 when pageValues is null, and the same index drives both the selection and
        // the first scroll.
        int index = pageValues != null ? pageValues.getValue(UIEditorPage.PASTER_FACE) : 1;
        adapter.selectPaster(index);
        recyclerView.setAdapter(adapter);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.scrollToPosition(index);
        // Posted so the network check runs after the current UI work, once the view returned below
        // is in place.
        recyclerView.post(() -> {
            showNetworkTip(view);
        });

        return view;

    }

    @Override
    public void onListUpdated(List<AfPasterInfo> list, AfPasterInfo currentInfo) {
        // Ignores the list argument and re-reads the list from the PasterDowload singleton,
        // resetting entries the same way onCreateView does.
        List<AfPasterInfo> pasterInfos = PasterDowload.getInstance().getPasterList();
        if (pasterInfos != null ) {
            for (AfPasterInfo info : pasterInfos) {
                if (info.download == 1 && info.progress > 0) {
                    info.download = 0;
                    info.progress = 0;
                }
            }
        }
        if (adapter != null) {
            adapter.setPasterList(pasterInfos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        AppPreferences.getInstance().setPasterNewIds("");
        removeConnectivityObserver();
    }

    @Override
    public boolean onItemClick(EffectInfo info, int index) {
        if (listener != null) {
            pageValues.setValue(UIEditorPage.PASTER_FACE, index);
            listener.onEffectSelected(info);
        }
        // Reports the click as handled even when no listener is set and no index is stored.
        return true;
    }

    private void requestData() {
        AppExecutors.getInstance().getVsExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The lock and flag make ensureLoaded run at most once per mediator, even when
                // several reloads queue this task; the timing log still runs every time.
                synchronized (dataLock) {
                    if (!dataRequested) {
                        dataRequested = true;
                        downloader.ensureLoaded();
                    }
                }
                TimingLog.logEnd("getData");
            }
        });
    }

    @Override
    public void onNetworkAvailable() {
        // reloadData touches views, so it goes through runOnUiThreadSafely.
        runOnUiThreadSafely(this::reloadData);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
}
