/*
 * Shows a centred no-network placeholder once the view is inflated, by styling a DefaultView with
 * a title, description, image, main button and tip action. The main button reports an event and
 * navigates to "RecordRouterActivity" through PageRouter. The tip action reports another event,
 * then either hands off to CommonUtils.handleNoNetwork when the device reports no connection type,
 * or forwards a retry to the listener set with setRetryListener. The fragment implements the
 * loading-listener interface itself, so its onRetry only relays to that listener. Page-view
 * tracking is turned off.
 */
package com.talriza.chat.ui.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.AndroidUtils;

import com.tn.lib.view.DefaultView;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.net.R;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import navigation.PageRouter;

public class NetworkErrorFragment2 extends BaseFragment implements NetworkConnectionErrorView.LoadingListener {
    /**
     * Assigned in onViewCreated, so it is null before the view exists.
     */
    private DefaultView defaultView;
    /**
     * Receives relayed retries; while it is null, onRetry does nothing.
     */
    private NetworkConnectionErrorView.LoadingListener retryListener;

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_error2, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        defaultView = (DefaultView) view.findViewById(R.id.default_view);
        initDefaultView(defaultView);
    }

    /**
     * The title and image are tuned by reaching into the DefaultView's child ids tv_title and
     * iv_default_image; each lookup is null-checked, so a layout without that id just skips the
     * tweak.
     */
    private void initDefaultView(DefaultView view) {
        if (view == null) return;
        view.setGravity(Gravity.CENTER);
        // 38dp of left and right padding, converted to pixels for the current density; top and
        // bottom stay 0.
        view.setPadding(AndroidUtils.dpToPxInt(getContext(), 38), 0, AndroidUtils.dpToPxInt(getContext(), 38), 0);
        view.setStyle(DefaultView.DefaultViewStyle.STYLE_ALL);
        view.setTitleText(getString(R.string.cnv_no_network));
        TextView titleTv = view.findViewById(R.id.tv_title);
        if (null != titleTv) {
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.cl36));
            // TextView.setTextSize(float) takes sp, so this is 14sp.
            titleTv.setTextSize(14);
        }
        view.setDescText(getString(R.string.cnv_no_network_desc));
        view.setDescTextColor(ContextCompat.getColor(getContext(), R.color.cl33));
        view.setDescTextSize(12);
        view.setBtnText(getString(R.string.hint_retry2));
        view.setTipOperationText(getString(R.string.network_setting_entry_desc));
        ImageView defaultImageIv = view.findViewById(R.id.iv_default_image);
        if (null != defaultImageIv) {
            defaultImageIv.setScaleType(ImageView.ScaleType.CENTER);
        }
        view.setDefaultImage(R.drawable.ic_network_error);
        // The main button goes to openRecordRouter rather than to onRetry.
        view.setBtnClickListener(v -> {
            openRecordRouter(v);
        });
        view.setTipOperationClickListener(v -> {
            handleTipClick(v);
        });
    }

    /**
     * A FragmentActivity context uses the activity start path, and any other context uses the
     * generic one; a null context from a detached fragment fails the instanceof and also takes
     * startFromContext.
     */
    private void openRecordRouter(View v) {
        StatisticsManager.reportEvent(100119);
        PageRouter recordRouter = new PageRouter();
        Context context = getContext();
        if (context instanceof FragmentActivity) {
            recordRouter.startFromActivity(((FragmentActivity) context), "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        } else {
            recordRouter.startFromContext(context, "RecordRouterActivity", null, 0, ComeFrom.UNKNOWN);
        }
    }

    private void handleTipClick(View v) {
        StatisticsManager.reportEvent(100081);
        Context context = getContext();
        // TextUtils.equals tolerates null, so a null type name does not match "none" and leads to
        // a retry.
        String networkTypeName = NetworkTypeUtils.getNetworkType(context);
        // Without any connection the tip action is handled separately; otherwise it retries.
        if (TextUtils.equals(networkTypeName, "none")) {
            CommonUtils.handleNoNetwork(context);
        } else {
            onRetry();
        }
    }

    @Override
    public String getClsName() {
        return "NetworkErrorFragment";
    }

    @Override
    public void onRetry() {
        if (null != retryListener) {
            retryListener.onRetry();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops retries from being forwarded.
     */
    public void setRetryListener(NetworkConnectionErrorView.LoadingListener retryListener) {
        this.retryListener = retryListener;
    }
}
