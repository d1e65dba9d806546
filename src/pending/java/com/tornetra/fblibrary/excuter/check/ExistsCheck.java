/*
 * Gives the shared ad layer its Audience Network entry point. Each getter wraps the matching Fan
 * adapter through AdFactory, splash has no adapter here, and bidding uses FanBidding. init starts
 * BiddingKit, then fetches the bidder token on a pool thread into ComConstants.fbBidToken, which
 * FanBidding reads when it builds requests. A bid query made before that background fetch finishes
 * sees whatever value the field held before. initFan is the static SDK-initialization step that
 * FanVideo runs before each load.
 */
package com.tornetra.fblibrary.excuter.check;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.tornetra.common.base.BaseBanner;
import com.tornetra.common.base.BaseInterstitial;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.base.BaseNativeViewHolder;
import com.tornetra.common.base.BaseQueryPrice;
import com.tornetra.common.base.BaseSplash;
import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.AdSourceConfig;
import com.tornetra.common.bean.Network;
import com.tornetra.common.constant.ComConstants;
import com.tornetra.common.interfacz.IBaseAdSummary;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.fblibrary.excuter.FanBanner;
import com.tornetra.fblibrary.excuter.FanInterstitial;
import com.tornetra.fblibrary.excuter.FanNative;
import com.tornetra.fblibrary.excuter.FanVideo;
import com.tornetra.fblibrary.excuter.bidding.FanBidding;
import com.tornetra.fblibrary.excuter.holder.NativeAdViewHolder;
import com.tornetra.fblibrary.excuter.util.PltatformUtil;
import com.transsion.core.pool.ThreadPool;

import factory.AdFactory;

import org.json.JSONObject;

/**
 * 渠道入口检查实现类
 */
public class ExistsCheck implements IBaseAdSummary {

    @Override
    public BaseBanner getBanner(Context context, Network network, int bannerSize) {
        return AdFactory.createBanner(context, network,
                new FanBanner(context, network, bannerSize));
    }

    @Override
    public BaseInterstitial getInterstitial(Context context, Network network) {
        return AdFactory.createInterstitial(context, network,
                new FanInterstitial(context, network));
    }

    @Override
    public BaseVideo getVideo(Context context, Network network) {

        return AdFactory.createVideo(context, network,
                new FanVideo(context, network));
    }

    @Override
    public BaseNative getNative(Context context, Network network, int adt) {
        return AdFactory.createNative(context, network, adt,
                new FanNative(context, network, adt));
    }

    @Override
    public BaseSplash getSplash(Context context, Network network) {
        // Splash ads are not offered by this source, and callers get null.
        return null;
    }

    @Override
    public BaseNativeViewHolder getNativeViewHolder() {
        return new NativeAdViewHolder();
    }

    @Override
    public BaseQueryPrice getQueryPrice() {
        return AdFactory.createQueryPrice(
                new FanBidding());
    }

    @Override
    public void init(final Context context, final AdSourceConfig config) {
        try {
            JSONObject systemBidConfig = new JSONObject();
            // The JSON passed on is {"auction":{"timeout_ms":2000}}, which gives bidding auctions
            // a 2000 ms timeout.
            systemBidConfig.put("auction", new JSONObject().put("timeout_ms", 2000));
            BiddingKit.init(context.getApplicationContext(), systemBidConfig.toString());
            BiddingKit.setDebugBuild(config.isDebug);
        } catch (Exception e) {
            e.printStackTrace();
            AdLogUtil.Log().e("sdk_init", Log.getStackTraceString(e));
        }
        //后台线程获取Token
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ComConstants.fbBidToken = BidderTokenProvider.getBidderToken(context);
                    AdLogUtil.Log().d("FanExistsCheck", "ExistsCheck -fb-> get fbtoken success!!!");
                    if (config != null && config.testDevice) {
                        AdSettings.setTestMode(true);
                    }
                } catch (Throwable tr) {
                    AdLogUtil.Log().e("sdk_init", Log.getStackTraceString(tr));
                }
            }
        });
        if (config.testDevice) {
            PltatformUtil.addTestDevice(context);
        }
        // This copies the handler held statically on AdSourceConfig into PltatformUtil, so it
        // takes the value AdSourceConfig has when init runs.
        PltatformUtil.handler = AdSourceConfig.handler;
    }

    public static void initFan(Context context, AudienceNetworkAds.InitListener listener) {
        // A null context returns without calling the listener, so callers waiting in onInitialized
        // get no callback.
        if (context == null) {
            return;
        }
        AudienceNetworkAds
                .buildInitSettings(context)
                .withInitListener(listener)
                .initialize();
    }
}
