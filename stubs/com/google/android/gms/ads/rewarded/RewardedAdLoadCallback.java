/* Stand-in for Google Mobile Ads (AdMob 20 API): an ad service that is not rebuilt; no ad ever fills. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
