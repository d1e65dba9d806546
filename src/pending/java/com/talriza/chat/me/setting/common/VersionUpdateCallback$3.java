/*
 * Runnable that ends a version-update click by showing a toast chosen from resultCode, unless the
 * owning VersionUpdateCallback is detached or showToast is false.
 */
package com.talriza.chat.me.setting.common;

import android.widget.Toast;

import com.talriza.chat.net.R;

class VersionUpdateCallback$3 implements Runnable {
    final VersionUpdateCallback callback;
    final int resultCode;
    final boolean showToast;

    VersionUpdateCallback$3(VersionUpdateCallback callback, int resultCode, boolean showToast) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.showToast = showToast;
    }

    @Override
    public void run() {
        new StringBuilder().append("onClickUpdate, end, resultCode = ").append(resultCode);
        // resultCode 1 and -2 each get their own string resource, 0 shows nothing, and any other
        // value shows the network-unavailable message; e.g. -1 shows that message.
        if (!VersionUpdateCallback.isDetached(callback) && showToast) {
            if (resultCode == 1) {
                Toast.makeText(VersionUpdateCallback.getActivity(callback), 2131886780, Toast.LENGTH_SHORT).show();
            } else if (resultCode == -2) {
                Toast.makeText(VersionUpdateCallback.getActivity(callback), 2131886293, Toast.LENGTH_SHORT).show();
            } else if (resultCode != 0) {
                Toast.makeText(VersionUpdateCallback.getActivity(callback), R.string.base_network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
