// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): one ad network's factory for each ad kind.
package com.tornetra.common.interfacz;

import android.content.Context;

import com.tornetra.common.base.BaseBanner;
import com.tornetra.common.base.BaseInterstitial;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.base.BaseNativeViewHolder;
import com.tornetra.common.base.BaseQueryPrice;
import com.tornetra.common.base.BaseSplash;
import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.AdSourceConfig;
import com.tornetra.common.bean.Network;

public interface IBaseAdSummary {
    void init(Context context, AdSourceConfig config);

    BaseBanner getBanner(Context context, Network network, int bannerSize);

    BaseInterstitial getInterstitial(Context context, Network network);

    BaseVideo getVideo(Context context, Network network);

    BaseNative getNative(Context context, Network network, int adt);

    BaseSplash getSplash(Context context, Network network);

    BaseNativeViewHolder getNativeViewHolder();

    BaseQueryPrice getQueryPrice();
}
