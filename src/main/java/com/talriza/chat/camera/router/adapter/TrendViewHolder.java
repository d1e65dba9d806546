/*
 * Fills one trend list row from a RecorderRouterInfo: title, formatted view count, action label,
 * and the visibility of counter icons, cover area and tip, set differently for ads and non-ad
 * items. For type 1 ads, bind also reports an exposure through the ad manager it is given,
 * throttled to one attempt per second per holder and skipped when the manager already marks that
 * bid id and position as exposed. The constructor rounds the cover, animation and shadow views by
 * clipping them to outlines.
 */
package com.talriza.chat.camera.router.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talriza.chat.ad.StreamAdManager;
import com.talriza.chat.ad.room.AdStreamInfo;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.camera.widget.TurnPlayPicView;
import com.talriza.chat.net.R;
import com.talriza.chat.utils.CommonUtils;

import app.util2.AndroidUtils;
import app.ui.holder.ViewCacheHolder;
import logging.Logger2;
import app.dialog3.RoundedOutlineProvider;

/**
 * Used for non-ad items and for type 1 ads. res_pose, iv_auto_turn and view_shadow must exist in
 * the layout, since the constructor dereferences them. tipView may be missing.
 */
public class TrendViewHolder extends ViewCacheHolder {
    public ImageView coverImage;
    public TextView titleView;
    public TextView viewCountView;
    public TextView adLabel;
    public View maskView;
    public ImageView likeIcon;
    public ImageView viewIcon;
    public final View shadowView;
    public TextView tipView;
    public TurnPlayPicView turnPlayView;
    public ImageView playButton;
    public TextView actionText;
    public RelativeLayout coverLayout;

    public TrendViewHolder(View root) {
        super(root);
        coverImage = root.findViewById(R.id.res_pose);
        titleView = root.findViewById(R.id.tv_title);
        viewCountView = root.findViewById(R.id.tv_act_count);
        adLabel = root.findViewById(R.id.tv_ad);
        maskView = root.findViewById(R.id.rl_bg);
        likeIcon = root.findViewById(R.id.iv_container);
        viewIcon = root.findViewById(R.id.iv_avatar);
        shadowView = root.findViewById(R.id.view_shadow);
        tipView = root.findViewById(R.id.tv);
        turnPlayView = root.findViewById(R.id.iv_auto_turn);
        playButton = root.findViewById(R.id.gifView);
        actionText = root.findViewById(R.id.iv_live);
        coverLayout = root.findViewById(R.id.layout);

        // Cover and animation views share a 5 dp rounded outline, while the shadow view uses 50
        // dp; clipping to the outline is what makes the rounding show.
        coverImage.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(root.getContext(), 5), 3));
        coverImage.setClipToOutline(true);
        turnPlayView.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(root.getContext(), 5), 3));
        turnPlayView.setClipToOutline(true);
        shadowView.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(root.getContext(), 50)));
        shadowView.setClipToOutline(true);
    }

    private StreamAdManager adReporter = null;
    private long lastAdReportTime = 0;

    public void bind(RecorderRouterInfo info, int postion, StreamAdManager adManager) {
        titleView.setText(info.getMode_title());
        viewCountView.setText(CommonUtils.formatCount(info.getActivity_view_num()));
        // Non-ad items show the play button and hide the ad label; every ad shows the install
        // label instead.
        if (info.adType == 0) {
            playButton.setVisibility(View.VISIBLE);
            adLabel.setVisibility(View.GONE);
            // MV and VIDEO_MV share one label; every other mode type, including null, gets the
            // duet label.
            if ("MV".equals(info.getMode_type())) {
                actionText.setText(R.string.recorder_router_mv);
            } else if ("VIDEO_MV".equals(info.getMode_type())) {
                actionText.setText(R.string.recorder_router_mv);
            } else {
                actionText.setText(R.string.recorder_router_duet);
            }
        }else {
            actionText.setText(R.string.ad_install_now);
            playButton.setVisibility(View.GONE);
            adLabel.setVisibility(View.VISIBLE);
        }
        // Counters show for MV, DUET, VIDEO_MV, or RECORD with a chartlet id; for ads the view
        // count below overrides this.
        if ("MV".equals(info.getMode_type())
                || "DUET".equals(info.getMode_type())
                || "VIDEO_MV".equals(info.getMode_type())
                || ("RECORD".equals(info.getMode_type()) && !TextUtils.isEmpty(info.getChartlet_id()))) {
            viewIcon.setVisibility(View.VISIBLE);
            likeIcon.setVisibility(View.VISIBLE);
            viewCountView.setVisibility(View.VISIBLE);
        } else {
            viewIcon.setVisibility(View.GONE);
            likeIcon.setVisibility(View.GONE);
            viewCountView.setVisibility(View.GONE);
        }
        // coverLayout changes only for non-ad items, so an ad keeps whatever visibility the
        // recycled view had.
        if (info.adType == 0){
            if (info.cover_type > 0){
                coverLayout.setVisibility(View.VISIBLE);
            }else{
                coverLayout.setVisibility(View.GONE);
            }
        }
        if (info.adType > 0){
            if (info.getActivity_view_num() > 0) {
                viewIcon.setVisibility(View.VISIBLE);
                likeIcon.setVisibility(View.VISIBLE);
                viewCountView.setVisibility(View.VISIBLE);
            } else {
                viewIcon.setVisibility(View.GONE);
                likeIcon.setVisibility(View.GONE);
                viewCountView.setVisibility(View.GONE);
            }
            if (info.adType == 1){
                if (adManager != null){
                    // Picked in order from which fields the ad has: images, a title and 12 views
                    // give 8; images and a title with 0 views give 9; images and views without a
                    // title give 10; images alone with 0 views give 11. Without images it stays
                    // empty.
                    String adStyle = "";
                    if (!info.image_url.isEmpty() && !TextUtils.isEmpty(info.getMode_title())
                            && info.getActivity_view_num() > 0){
                        adStyle = "8";
                    }else if(!info.image_url.isEmpty() && !TextUtils.isEmpty(info.getMode_title())){
                        adStyle = "9";
                    }else if(!info.image_url.isEmpty() && info.getActivity_view_num() > 0){
                        adStyle = "10";
                    }else if (!info.image_url.isEmpty() && TextUtils.isEmpty(info.getMode_title())
                            && info.getActivity_view_num() == 0){
                        adStyle = "11";
                    }
                    if (info.adDataInfo != null && info.adDataInfo.getProvider() != null
                            && info.adDataInfo.getProvider().getAdConfig() != null) {
                        // Per-holder throttle: binds at 5000 ms and 5800 ms make only one attempt,
                        // since the second falls within 1000 ms of the first.
                        if (lastAdReportTime != 0 && (System.currentTimeMillis() - lastAdReportTime) <= ((1) * 1000)) {
                            Logger2.logger.logDebug("reportAD", "TrendHolder lastReportTime return");
                        } else {
                            String bidId = "";
                            // bidId stays empty when the item has no stream info, so such ads at
                            // one position share the empty id in the exposure check.
                            AdStreamInfo adStream = (info.videoInfo != null && info.videoInfo.adStreamInfo != null)
                                    ? info.videoInfo.adStreamInfo
                                    : null;
                            if (adStream != null) {
                                bidId = adStream.getBidId();
                            }
                            // The time is stored before the exposure check, so a bind that finds
                            // the ad already exposed still opens a new one-second window.
                            lastAdReportTime = System.currentTimeMillis();
                            if (!adManager.isAdExposed(bidId, postion)) {
                                // 上报下广告曝光
                                adManager.markAdExposed(bidId, postion);
                                // Marked before reporting, so a bid id and position are reported
                                // once for as long as the manager keeps the mark; refreshAdCache
                                // follows each report.
                                adManager.reportAdEvent(0, info.adDataInfo.getProvider().getAdConfig()
                                                .getAdvertId(),
                                        1,
                                        0,
                                        bidId,
                                        null, adStyle);
                                adManager.refreshAdCache();
                            } else {
                                Logger2.logger.logInfo("reportAD", "lastReportTime exist");
                            }
                        }
                    }
                }
            }
        }
        // tipView may be missing from the layout, so both branches check it for null; an empty tip
        // hides it.
        if (!TextUtils.isEmpty(info.tip) && tipView != null) {
            tipView.setText(info.tip);
            tipView.setVisibility(View.VISIBLE);
        } else if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }
}
