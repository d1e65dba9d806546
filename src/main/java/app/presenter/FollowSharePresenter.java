/*
 * Turns FeedEvents callbacks into UseOkHttp requests and sends the parsed results to a FeedView.
 * The duet and invest detail requests report through method references to private handlers. Every
 * other request passes this presenter as the listener, so its response arrives in AfOnResult,
 * which switches on the request id and parses the JSON payload. Any non-zero ret there goes
 * straight to view.onError. The event names are kept as they are: for example, onShare sends a
 * follow-status check and onUnfollow loads invest details.
 */
package app.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfoUtils;

import networking.ResultListener;
import json.JsonUtils;

import app.feed2.FeedEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowSharePresenter implements FeedEvents,ResultListener {

    /**
     * Receives every result and error. Each presenter creates its own UseOkHttp client.
     */
    private FeedView view;
    private UseOkHttp http;

    public FollowSharePresenter(FeedView vUnit) {
        view = vUnit;
        if(http == null) {
            http = new UseOkHttp();
        }
    }

    @Override
    public void onShare(String userId) {
        // The body is {"userIds":[userId]}, and the same userId is also passed to checkIsFollow as
        // a separate argument.
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
        array.add(userId);
        param.put("userIds", array);
        http.checkIsFollow(param.toJSONString(),userId,this);
    }

    @Override
    public void onFollow(String userId) {
        // The body is {"userId":userId,"reqType":0}, and the same JSON string is passed as both
        // the first and second arguments.
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("userId", userId);
        param.put("reqType", 0);
        http.Follow(param.toJSONString(), param.toJSONString(), this);
    }

    private void onDuetError(int reqId, String error) {
        // The constant 72 fills onStatus's third argument.
        view.onStatus(reqId,error,72);
    }

    private void onDuetLoaded(AfDuetInfo info) {
        view.showDuet(info);
    }

    @Override
    public void onUnfollow(String playId) {
        // The playId is used to request invest details. The outcome goes to onInvestLoaded or
        // onInvestError, not AfOnResult.
        http.getInvestDetial(playId, this::onInvestLoaded, this::onInvestError);
    }

    @Override
    public void onProgress(String playId, int index, int type) {
        // Unlike the detail requests, this one reports through AfOnResult.
        http.getCommonShareUrl(playId,index,type,this);
    }

    @Override
    public void onItemClick(String musicId) {
        http.getDuetDetial(musicId, this::onDuetLoaded, this::onDuetError);
    }

    private void onInvestLoaded(AfInvestInfo info) {
        view.showInvest(info);
    }

    private void onInvestError(int reqId, String error) {
        view.onStatus(reqId,error,27);
    }

    @Override
    public void AfOnResult(int requestid, int ret, String msg, Object data, Object extra) {
        // Only ret 0 is parsed. Successful responses with request ids not listed below are
        // dropped.
        if (ret == 0) {
            switch (requestid) {
                case 89:
                    try {
                        // Reads data.short_url and passes extra, cast to Integer, along with it.
                        // Any parse or cast failure drops the response without telling the view.
                        String shortUrl = new JSONObject((String) data).getJSONObject("data").getString("short_url");
                        view.showCount(shortUrl, (Integer) extra);
                    } catch (Exception ignored) {
                        // a malformed response is ignored
                    }
                    break;
                case 28:
                    try {
                        // A null parse result is not shown.
                        GalasInfo galasInfo = GalasInfo.parseFromJson(JsonUtils.parseJsonObject((String) data).getAsJsonObject("data"));
                        if (galasInfo != null) {
                            view.showGalas(galasInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 26:
                    try {
                        // Each array element is parsed with the flag true. One bad element throws
                        // and drops the whole list.
                        ArrayList<AfVideoInfo> videos = new ArrayList<>();
                        JsonObject jsonObject = JsonUtils.parseJsonObject((String)data);
                        JsonArray array =jsonObject.getAsJsonArray("data");

                        for (JsonElement t: array) {
                            videos.add(AfVideoInfoUtils.Companion.parseFromJson(t,true));
                        }
                        view.showVideos(videos, (Boolean) extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 27:
                    try {
                        AfInvestInfo investInfo = AfInvestInfo.parseFromJson(JsonUtils.parseJsonObject((String)data).getAsJsonObject("data"));
                        view.showInvest(investInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    try {
                        // Reads data.followeds. Only the non-null extra path touches the view:
                        // ["u1"] gives showLoading(true) and [] gives showLoading(false).
                        JSONArray followeds = new JSONObject((String)data).getJSONObject("data").getJSONArray("followeds");
                        if (extra == null) {
                            List<String> followedList = new ArrayList<>();
                            if (followeds.length() > 0) {
                                for (int i = 0; i < followeds.length(); i++) followedList.add(followeds.get(i).toString());
                            }
                        } else {
                            if (followeds.length() > 0) {
                                view.showLoading(true);
                                List<String> followedList = new ArrayList<>();
                                for (int i = 0; i < followeds.length(); i++) followedList.add(followeds.get(i).toString());
                            } else {
                                view.showLoading(false);
                            }
                        }
                    } catch (Exception ignored) {
                        // a malformed response is ignored
                    }
                    break;
                case 4:
                    // The view gets extra as a String. The response data is not read.
                    view.showFollow((String)extra);
                    break;
            }

        } else {
            view.onError(ret, msg);
        }
    }
}
