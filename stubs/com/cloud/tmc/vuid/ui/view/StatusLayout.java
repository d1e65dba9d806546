// Stand-in for the vuid SDK's status view (com.cloud.tmc.vuid, vendor, not served): a FrameLayout that can
// lay a status (error) view over its content; the reload button hides the status view and calls the reload listener.
package com.cloud.tmc.vuid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class StatusLayout extends FrameLayout {
    private ViewGroup statusView;
    private Button reloadButton;
    private OnReloadListener reloadListener;
    private final OnClickListener reloadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (statusView != null) {
                statusView.setVisibility(View.INVISIBLE);
            }
            OnReloadListener l = reloadListener;
            if (l != null) {
                l.onReload(StatusLayout.this);
            }
        }
    };

    public interface OnReloadListener {
        void onReload(StatusLayout layout);
    }

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewGroup getStatusView() {
        return statusView;
    }

    public void setStatusView(ViewGroup statusView) {
        this.statusView = statusView;
    }

    public Button getReloadButton() {
        return reloadButton;
    }

    public void setReloadButton(Button reloadButton) {
        this.reloadButton = reloadButton;
    }

    public OnClickListener getReloadClickListener() {
        return reloadClickListener;
    }

    public OnReloadListener getReloadListener() {
        return reloadListener;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.reloadListener = listener;
        if (reloadButton != null) {
            reloadButton.setVisibility(listener == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public boolean isStatusShowing() {
        return statusView != null && statusView.getVisibility() == View.VISIBLE;
    }
}
