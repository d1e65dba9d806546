/*
 * Binds an integer state to a card's icon, title and view visibility, and forwards taps on its
 * action button or container to one ClickListener, passing the last bound state. Container taps
 * first report a statistic and check the network type. When that type reads "none",
 * CommonUtils.openSettings runs instead of the listener. The layout passed to the constructor must
 * contain all five view ids.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.utils.CommonUtils;

public class CardStateHolder {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final Button actionButton;
    private final View container;
    private ClickListener listener;

    private int state;

    public CardStateHolder(View view) {
        iconView = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        actionButton = view.findViewById(R.id.action);
        container = view.findViewById(R.id.container);
        // Both handlers read state at tap time, so they report whatever bindState stored last.
        // With no listener set, taps do nothing beyond the container's statistic and network
        // check.
        actionButton.setOnClickListener(this::onActionClick);
        container.setOnClickListener(this::onContainerClick);
    }

    private void onActionClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, state);
        }
    }

    private void onContainerClick(View v) {
        StatisticsManager.reportSimpleLaunch(100081);
        String netState = NetworkTypeUtils.getNetworkType(v.getContext());
        if (TextUtils.equals(netState, "none")) {
            CommonUtils.openSettings(v.getContext());
        } else if (listener != null) {
            listener.onItemClick(v, state);
        }
    }

    /**
     * States 10, 20, 30 and 40 set the icon, the title and the visibility. Any other value is
     * still stored but returns before touching views, so the card keeps its previous look while
     * clicks report the new value. Example: bindState(20) shows the container and subtitle and
     * hides the action button, while bindState(10) does the reverse.
     */
    public void bindState(int state) {
        this.state = state;
        int containerVisibility = View.GONE;
        int actionVisibility = View.VISIBLE;
        switch (state) {
            case 10:
                setTitle(2131886561);
                setIcon(2131231818);
                break;
            case 20:
            case 30:
                setIcon(2131231780);
                setTitle(2131886418);
                containerVisibility = View.VISIBLE;
                actionVisibility = View.GONE;
                break;
            case 40:
                setIcon(2131231780);
                setTitle(2131886423);
                containerVisibility = View.VISIBLE;
                actionVisibility = View.GONE;
                break;
            default:
                return;
        }
        container.setVisibility(containerVisibility);
        actionButton.setVisibility(actionVisibility);
        subtitleView.setVisibility(containerVisibility);
    }

    public void setTitle(int stringId) {
        titleView.setText(stringId);
    }

    public void setIcon(int resid) {
        iconView.setImageResource(resid);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void onItemClick(View v, int state);
    }
}
