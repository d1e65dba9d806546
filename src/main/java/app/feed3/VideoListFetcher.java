/*
 * Requests the feed for a chosen channel and routes each HTTP response back through AfOnResult,
 * which picks a parser by request type. onSelected starts the load with this object as listener,
 * so results arrive later in AfOnResult rather than as a return value. Successful results are JSON
 * strings. Failures go to the callback's onFailure for every type except 21. Share addresses are
 * written into static fields of ShareConfig.
 */
package app.feed3;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.SelectedContentLabelGroup;
import com.talriza.chat.ui.activity.home.popular.AfInvestInfoDemo;
import com.talriza.chat.ui.activity.home.popular.AfVideoInfoDemo;
import com.talriza.chat.utils.AppPreferences;

import app.norvolin.ShareConfig;
import app.comment2.ContentSelectListener;
import app.recycler.PopularItem;

import networking.ResultListener;
import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the feed list and handles several request types through one ResultListener. Parsed results
 * go to the callback given to the constructor, and extra values from the feed response are stored
 * in AppPreferences.
 */
public class VideoListFetcher implements ContentSelectListener, ResultListener {

    /**
     * Created in the constructor and reused for every onSelected call.
     */
    private UseOkHttp httpClient;
    private ContentSelectListener.Callback2 callback;

    public VideoListFetcher(ContentSelectListener.Callback2 callback) {
        this.callback = callback;

        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
    }

    /**
     * is_activity equal to 1 selects the invest parser; a missing field or any other value selects
     * the video parser with the shared scene. Any exception, such as a non-numeric flag, is
     * reported and yields null, which the caller drops.
     */
    private PopularItem parseVideoItem(JsonElement item, String scene) {
        try {
            JsonObject itemObj = item.getAsJsonObject();
            int isActivity = 0;
            if (itemObj.has("is_activity")) {
                isActivity = itemObj.getAsJsonPrimitive("is_activity").getAsInt(); // 0-normal;1-activity
            }
            if (isActivity == 1) {
                return AfInvestInfoDemo.parseFromJson(item);
            } else {
                return AfVideoInfoDemo.parseFromJson(item, true, scene);
            }
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
            return null;
        }
    }

    /**
     * A result that does not parse to an object gives an empty list and writes no preferences.
     * Item errors are reported, but the preference values below are still saved.
     */
    private List<PopularItem> parseVideoList(String result) {
        JsonObject jsonObj = JsonUtils.parseJsonObject(result);
        List<PopularItem> list = new ArrayList<>();
        if (jsonObj == null) {
            return list;
        }

        String scene = "";
        // scene stays empty when the field is absent or null, and the same value is passed to
        // every item.
        if (jsonObj.has("scene") && jsonObj.get("scene").isJsonPrimitive()) {
            scene = jsonObj.get("scene").getAsString();
        }

        try {
            JsonArray data = jsonObj.getAsJsonArray("data");
            if (data != null && data.size() > 0) {
                for (JsonElement item : data) {
                    PopularItem videoInfo = parseVideoItem(item, scene);
                    if (videoInfo != null) {
                        list.add(videoInfo);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }

        // 同时将express_id保存
        JsonPrimitive expressId = jsonObj.getAsJsonPrimitive("express_id");
        if(expressId != null){
            AppPreferences.getInstance().setPopularExpressId(expressId.getAsInt());
        }

        JsonPrimitive forceAppend = jsonObj.getAsJsonPrimitive("force_append");
        if (forceAppend != null) {
            AppPreferences.getInstance().setPopularForceAppend(forceAppend.getAsInt());
        }

        // The empty check short-circuits, so an empty scene is never written; updateJsonText runs
        // only when the setter returns true.
        if(!TextUtils.isEmpty(scene) &&
                AppPreferences.getInstance().setPopularSceneStr(scene)) {
            VshowApplication.osInfo.updateJsonText();
        }
        JsonPrimitive hotTs = jsonObj.getAsJsonPrimitive("hot_ts");
        if(hotTs != null) {
            AppPreferences.getInstance().setPopularHotTs(hotTs.getAsInt());
        }

        return list;
    }

    @Override
    public void AfOnResult(int reqType, int retCode, String msg, Object result, Object userArg) {
        // retCode 0 counts as success; any other value takes the failure branch below.
        if (retCode == 0) {
            switch (reqType) {
                // Both request types feed the same list parser, and userArg is passed through
                // unchanged.
                case 0:
                case 102:
                    callback.onItemsLoaded(parseVideoList((String)result), userArg);
                    break;

                case 9:
                    try {
                        JSONObject resultObj = new JSONObject((String) result);
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        JSONArray likes = dataObj.getJSONArray("likes");
                        // An empty likes array makes no callback; each element is turned into text
                        // with toString, and any parse error is swallowed without a callback.
                        if (likes.length() > 0) {
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < likes.length(); i++) {
                                list.add(likes.get(i).toString());
                            }
                            callback.onTagsLoaded(list);
                        }
                    } catch (Exception e) {
                    }
                    break;

                case 21:
                    try {
                        JSONObject resultObj = new JSONObject((String) result);
                        JSONObject dataObj = resultObj.getJSONObject("data");

                        // optString returns an empty string for a missing key, so the activity
                        // address becomes at least "?"; a missing data object throws before any
                        // field changes.
                        ShareConfig.shareServerAddr = dataObj.optString("share_server_addr");
                        ShareConfig.shareResourceAddr = dataObj.optString("share_resource_addr");
                        ShareConfig.aboutUsAddr = dataObj.optString("about_us_addr");
                        // 分享活动域名配置
                        ShareConfig.shareActivityServerAddr = dataObj.optString("share_activity_server_addr") + "?";

                    } catch (Exception e) {
                    }
                    break;

                case 28:
                    try {
                        JsonObject reponseJson = JsonUtils.parseJsonObject((String) result);
                        // A missing data object or a failed parse is printed and gives no
                        // callback, as does a null GalasInfo.
                        GalasInfo galasInfo = GalasInfo.parseFromJson(reponseJson.getAsJsonObject("data"));
                        if (galasInfo != null) {
                            callback.onGalasLoaded(galasInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        } else {
            switch (reqType) {
                // Failures of request type 21 are ignored; every other type reaches onFailure with
                // its code, message and type.
                case 21:
                    break;

                default:
                    callback.onFailure(retCode, msg, reqType);
                    break;
            }
        }
    }

    @Override
    public void onSelected(int channelId, boolean refresh, boolean cacheReadFirst, SelectedContentLabelGroup labelGroup) {
        // Passes this object as the listener, so the outcome arrives later in AfOnResult.
        httpClient.AfGetVideoList(channelId, 0, refresh, cacheReadFirst, labelGroup, this);
    }
}
