/*
 * Same three banner callbacks as BannerCallback, except that the error's integer parameter is
 * named newpage.
 */
package app.callback5;

import com.talriza.chat.discover.common.bean.AfBannerInfo;

import java.util.List;

public interface BannerListener {
    void onBannersLoaded(List<AfBannerInfo> banners);

    void onBannerMessage(String message);

    void onError(int newpage, String message);
}
