/*
 * Receives the outcome of a banner load: the banner list, a message, or an error code with text.
 */
package app.callback5;

import com.talriza.chat.discover.common.bean.AfBannerInfo;

import java.util.List;

/**
 * Banner回调接口
 */
public interface BannerCallback {

    void onBannersLoaded(List<AfBannerInfo> banners);

    void onBannerMessage(String message);

    void onError(int errorCode, String errorMessage);
}
