/*
 * Hosts the explore-style network error view as a fragment. It reports event 100180 when its view
 * is created and, in onViewCreated, passes the stored retry listener into that view. Page-view
 * tracking is turned off.
 */
package com.talriza.chat.ui.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.R;

public class NetworkErrorFragment extends BaseFragment {

    private NetworkConnectionErrorView.LoadingListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_network_connection_error_fragment, container, false);
        // Reported from onCreateView, so a view recreated when returning from the back stack
        // reports again.
        reportShow();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NetworkExploreConnetionErrorView networkErrorView =  view.findViewById(R.id.network_error_view);
        // setRetryListener() must be called before the view is created. A later call never reaches
        // the error view.
        networkErrorView.setListener(listener);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    public void setRetryListener(NetworkConnectionErrorView.LoadingListener listener) {
        this.listener = listener;
    }


    @Override
    public String getClsName() {
        // Fixed literal returned to the base fragment.
        return "NetworkErrorFragment";
    }


    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    private void reportShow() {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100180);
        StatisticsManager.getInstance().sendOrQueue(event,false);
    }
}
