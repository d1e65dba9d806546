/*
 * Builds an error panel with three auto-scrolling tip lists, retry and refresh controls, and a
 * close button. Every constructor inflates and wires the layout once. A tap on retry or refresh
 * reports event 100081, opens system settings when NetworkTypeUtils reports no network or else
 * calls the listener, and then reports a click event typed by logType. The listener comes from
 * setListener and may be null.
 */
package com.talriza.chat.ui.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.R;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.widget.ScollLinearLayoutManager;

import app.util2.AndroidUtils;
import networktips.NetworkTipsAdapter;
import testing.MonkeyDetector;

public class NetworkExploreConnetionErrorView extends FrameLayout implements View.OnClickListener{

    private NetworkConnectionErrorView.LoadingListener listener;
    private View contentView;
    /**
     * Item type for the click report; the default 0 is reported as 2.
     */
    public int logType;


    public NetworkExploreConnetionErrorView(Context context) {
        super(context);
        setNetworkErrorView(context);
    }

    public NetworkExploreConnetionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNetworkErrorView(context);
    }

    public NetworkExploreConnetionErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNetworkErrorView(context);
    }



    private void setNetworkErrorView(Context context) {

        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.base_network_connection_error_view_explore, this);
        }
        TextView tipsOperation = contentView.findViewById(R.id.tv_tip_operation);
        TextView refresh = contentView.findViewById(R.id.tv_tip_refresh);

        // Iconics processes the refresh text so that icon markup in it renders as icons.
        new com.mikepenz.iconics.Iconics.Builder().on(refresh).build();
        contentView.findViewById(R.id.img_close).setOnClickListener(this);
        RecyclerView rvItemOne = contentView.findViewById(R.id.rv_item_one);
        // Each list gets a third of the screen width after 32dp of margin. On a 1080px screen at
        // density 3, that is (1080 - 96) / 3 = 328px.
        int width = (AndroidUtils.getScreenWidth(getContext()) - AndroidUtils.dpToPxInt(getContext(), 32)) / 3;
        LinearLayout.LayoutParams itemOneParams = (LinearLayout.LayoutParams) rvItemOne.getLayoutParams();
        itemOneParams.width = width;
        rvItemOne.setLayoutParams(itemOneParams);
        rvItemOne.setAdapter(new NetworkTipsAdapter(context, 1));
        ScollLinearLayoutManager layoutManager0 = new ScollLinearLayoutManager(context,LinearLayoutManager.HORIZONTAL);

        rvItemOne.setLayoutManager(layoutManager0);
        if (!MonkeyDetector.isUserMonkey()) {
            // Starts a smooth scroll toward position 1073741823 (Integer.MAX_VALUE / 2); how far
            // it goes depends on the adapter's item count and the layout manager. Skipped while
            // MonkeyDetector reports a monkey user.
            rvItemOne.smoothScrollToPosition(Integer.MAX_VALUE / 2);
        }


        RecyclerView rvItemTwo = contentView.findViewById(R.id.rv_item_two);
        LinearLayout.LayoutParams itemTwoParams = (LinearLayout.LayoutParams) rvItemTwo.getLayoutParams();
        itemTwoParams.width = width;
        rvItemTwo.setLayoutParams(itemTwoParams);
        NetworkTipsAdapter notePaidAdapter2 = new NetworkTipsAdapter(context, 2);
        rvItemTwo.setAdapter(notePaidAdapter2);
        // The middle list scrolls vertically, while the two outer lists scroll horizontally.
        ScollLinearLayoutManager layoutManager = new ScollLinearLayoutManager(context, LinearLayoutManager.VERTICAL);
        rvItemTwo.setLayoutManager(layoutManager);
        if (!MonkeyDetector.isUserMonkey()) {
            rvItemTwo.smoothScrollToPosition(Integer.MAX_VALUE / 2);
        }


        RecyclerView rvItemThree = contentView.findViewById(R.id.rv_item_three);
        LinearLayout.LayoutParams itemThreeParams = (LinearLayout.LayoutParams) rvItemThree.getLayoutParams();
        itemThreeParams.width = width;
        rvItemThree.setLayoutParams(itemThreeParams);
        rvItemThree.setAdapter(new NetworkTipsAdapter(context, 3));
        ScollLinearLayoutManager layoutManager1 = new ScollLinearLayoutManager(context,LinearLayoutManager.HORIZONTAL);

        rvItemThree.setLayoutManager(layoutManager1);
        if (!MonkeyDetector.isUserMonkey()) {
            rvItemThree.smoothScrollToPosition(Integer.MAX_VALUE / 2);
        }


        tipsOperation.setOnClickListener(this);
        refresh.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (AndroidUtils.isRepeatedClick(v, 1000L)) {
            return;
        }

        Context context = getContext();
        if (v.getId() == R.id.tv_tip_operation || v.getId() == R.id.tv_tip_refresh) {
            StatisticsManager.reportSimpleLaunch(100081);
            if (TextUtils.equals(NetworkTypeUtils.getNetworkType(context), "none")) {
                CommonUtils.openSettings(context);
            } else {
                if (listener != null) {
                    listener.onRetry();
                }
            }
            // Sent after the retry or settings action, with logType 0 mapped to 2.
            reportItemClick(this.logType==0 ?2:logType);
        } else if (v.getId() == R.id.img_close) {
            // Close only hides the panel; the listener is not notified.
            setVisibility(GONE);
        }
    }

    private void reportItemClick(int itemType) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100185);
        event.item_type = itemType+"";
        StatisticsManager.getInstance().sendOrQueue(event,false);
    }


    public void setListener(NetworkConnectionErrorView.LoadingListener listener) {
        this.listener = listener;
    }
}
