/*
 * Fetches banner entries for a BannerCallback, keeping only entries whose bannerType is above
 * zero, and also sends follow requests. loadBanners reaches the client with two lambdas that lead
 * to deliverBanners or notifyError. follow registers this object, so its result comes back through
 * AfOnResult. AfOnResult dispatches on the result type: 42 is parsed as a banner JSON response, 4
 * forwards extra as a message, and any non-zero ret is reported as an error.
 */
package presenter.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.net.R;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.request.FollowRequest;

import networking.ResultListener;
import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import app.util2.NetworkUtils2;

import app.callback5.BannerCallback;

public class BannerPresenter implements ResultListener {
    private BannerCallback listener;
    private UseOkHttp httpClient;

    public BannerPresenter(BannerCallback listener) {
        this.listener = listener;
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
    }
    @Override
    public void AfOnResult(int type, int ret, String msg, Object body, Object extra) {
        if (listener == null){
            return;
        }
        // A zero ret with a type other than 42 or 4 produces no callback.
        if (ret == 0) {
            if (type == 42) {
                try {
                    List<AfBannerInfo> items = new ArrayList<>();
                    JsonObject root = JsonUtils.parse((String) body);
                    JsonArray data = root.getAsJsonArray("data");
                    for (JsonElement element : data) {
                        AfBannerInfo info = AfBannerInfo.parseFromJson(element.toString());
                        // This is the same filter as deliverBanners: bannerType values 0, 2, -1
                        // and 3 keep only the entries with 2 and 3.
                        if (info.bannerType > 0) {
                            items.add(info);
                        }
                    }
                    listener.onBannersLoaded(items);
                } catch (Exception e) {
                    // An unreadable response is delivered as an empty list, like a null list in deliverBanners.
                    listener.onBannersLoaded(new ArrayList<>());
                }
            } else  if (type == 4) {
                listener.onBannerMessage((String) extra);
            }
        } else {
            listener.onError(ret, msg);
        }
    }

    public void follow(String id, boolean follow) {
        FollowRequest request = new FollowRequest(id,follow);
        String url = request.toJson();
        // The request JSON is passed as both of the first two arguments, and this presenter
        // receives the result.
        httpClient.Follow(url,url,this);
    }

    public void loadBanners() {
        // Without a connection no request is sent, and the listener gets code -99 with the
        // localized network message instead.
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            if (listener != null) {
                listener.onError(-99, VshowApplication.getInstance().getString(R.string.base_network_unavailable));
            }
            return;
        }
        httpClient.getBannerList(
                list -> deliverBanners(list),
                this::notifyError
        );
    }

    private void deliverBanners(List list) {
        List<AfBannerInfo> banners = new ArrayList<>();
        // A null list is delivered as an empty list. Every element must be an AfBannerInfo, or the
        // cast throws.
        if (list != null) {
            for (Object obj : list) {
                AfBannerInfo info = (AfBannerInfo) obj;
                if (info.bannerType > 0) {
                    banners.add(info);
                }
            }
        }
        listener.onBannersLoaded(banners);
    }

    private void notifyError(int code, String msg) {
        listener.onError(code, msg);
    }
}
