/*
 * Sends two HTTP requests through the shared HttpUtils client to the legacy API host. One request
 * fills the static ShareConfig addresses from a JSON response; the other posts an account
 * suspension and forwards the outcome to a ResultCallback.
 */
package app.share2;

import android.text.TextUtils;

import app.hosts.HostUrls;
import app.norvolin.ShareConfig;
import app.util2.NetworkUtils2;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.net.HttpUtils;

import org.json.JSONObject;

public class ServerConfigLoader {

    /**
     * Requests only while ShareConfig.shareServerAddr is empty and the network is up. Once a response fills it,
     * later calls send nothing.
     */
    public void loadServerConfig() {
        if (TextUtils.isEmpty(ShareConfig.shareServerAddr) && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            HttpUtils.getInstance().get(HostUrls.Companion.getTestApiHostLegacy() + "vshow/user/share/serverandresource",
                    21, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String responseString) {
                            // A malformed body or a missing data object throws JSONException,
                            // which is caught. No ShareConfig field then changes, and
                            // shareServerAddr stays empty for a retry.
                            try {
                                JSONObject jsStr = new JSONObject(responseString);
                                JSONObject data = jsStr.getJSONObject("data");
                                // A missing key gives an empty string, so ShareConfig.shareServerAddr stays
                                // empty and the next call tries again.
                                ShareConfig.shareServerAddr = data.optString(
                                        "share_server_addr");
                                ShareConfig.shareResourceAddr = data.optString("share_resource_addr");
                                ShareConfig.aboutUsAddr = data.optString("about_us_addr");
                                // Appends a question mark so callers can add query parameters
                                // directly: a value of abc becomes abc?, and a missing key still
                                // yields a bare question mark.
                                ShareConfig.shareActivityServerAddr = data.optString("share_activity_server_addr") + "?";
                            } catch (Exception ignored) {
                            }
                        }

                        // A failed request leaves ShareConfig as it was, so the guard above lets a
                        // later call try again.
                        @Override
                        public void onError(int code, String errMsg) {

                        }
                    });
        }
    }

    public void suspendAccount(ResultCallback resultCallback) {
        // Posts an empty string as the JSON body to a URL that ends in a question mark and carries
        // no parameters.
        HttpUtils.getInstance().postJson(HostUrls.Companion.getTestApiHostLegacy() + "lannetro/user/visitor/suspend-account?", "",
                new HttpUtils.HttpCallback<String>() {
                    @Override
                    public void onError(int code, String errMsg) {
                        // A null callback is allowed; the result is then dropped.
                        if (resultCallback != null) {
                            resultCallback.onError(code, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String httpResult) {
                        if (resultCallback != null) {
                            resultCallback.onSuccess(httpResult);
                        }
                    }
                });
    }
}
