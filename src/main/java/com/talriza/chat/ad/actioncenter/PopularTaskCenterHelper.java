package com.talriza.chat.ad.actioncenter;

import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import com.talriza.chat.main.tab.MainTabActivity;

/**
 * The task-center entry of the home page: inflated once from the page's stub; a tap opens the coins tab.
 */
public class PopularTaskCenterHelper {

    private static final int TAB_COINS = 1;

    private View entryView;

    public void bind(Fragment host, ViewStub stub) {
        if (host == null) {
            return;
        }
        // A new page view brings a new stub; a stub without a layout leaves the page without the entry.
        if (stub != null && stub.getParent() != null && stub.getLayoutResource() != 0) {
            entryView = stub.inflate();
        }
        if (entryView == null) {
            return;
        }
        entryView.setVisibility(View.VISIBLE);
        entryView.setOnClickListener(v -> {
            if (host.getActivity() instanceof MainTabActivity) {
                ((MainTabActivity) host.getActivity()).switchTab(TAB_COINS);
            }
        });
    }
}
