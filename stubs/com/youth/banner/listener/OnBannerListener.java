// Stand-in for youth Banner 1.4 (its API is not served): a click on the banner page at position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void onBannerClick(int position);
}
