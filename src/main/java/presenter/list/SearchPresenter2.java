/*
 * Sends a search request and turns a successful type 50 result into seven typed lists, handed to
 * UserListCallback in one call. The response body is a JSON string whose data object holds
 * userList, activityList, musicList, duetList, stickerList, mvList and videoMvList, each parsed
 * with its own parser. A non-zero ret goes to onUserFeedError with type and extra, and a zero ret
 * with any other type is ignored.
 */
package presenter.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.collect.fragment.info.AggBean;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AFDuetInfoUtils;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfoUtils;

import networking.ResultListener;
import json.JsonUtils;

import music.MusicCollectParser;

import java.util.ArrayList;
import java.util.List;

import app.callback5.UserListCallback;

public class SearchPresenter2 implements ResultListener {
    private UserListCallback listener;
    private UseOkHttp httpClient;
    public SearchPresenter2(UserListCallback listener)
    {
        this.listener = listener;
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
    }

    public void search(String key, int page, int size,long time) {
        // Registers this presenter as the result listener, so the response arrives in AfOnResult.
        httpClient.searchList(key,page,size,time, this);
    }

    @Override
    public void AfOnResult(int type, int ret, String msg, Object body, Object extra) {
        if (listener == null) {
            return;
        }
        if (ret == 0) {
            if (type == 50) {
                List<AfUserInfo> userInfoList = new ArrayList<>();
                List<AfInvestInfo> investInfoList = new ArrayList<>();
                List<AfMusicColletInfo> collectInfoList = new ArrayList<>();
                List<AfDuetInfo> duetInfoList = new ArrayList<>();
                List<AggBean> stickerList = new ArrayList<>();
                List<AggBean> MVList = new ArrayList<>();
                List<AggBean> videoMVList = new ArrayList<>();
                // All lists start empty and are filled in the order of the loops below, so a
                // failure keeps whatever was added before it. For example, if musicList is absent,
                // getAsJsonArray returns null and iterating it throws after the user and activity
                // loops have finished. Those two lists are delivered full and the other five
                // empty.
                try {
                    JsonObject data = JsonUtils.parse((String) body).getAsJsonObject("data");
                    JsonArray user = data.getAsJsonArray("userList");
                    JsonArray act = data.getAsJsonArray("activityList");
                    JsonArray music = data.getAsJsonArray("musicList");
                    JsonArray duet = data.getAsJsonArray("duetList");
                    JsonArray sticker = data.getAsJsonArray("stickerList");
                    JsonArray mv = data.getAsJsonArray("mvList");
                    JsonArray videoMV = data.getAsJsonArray("videoMvList");
                    // Users go through AfUserInfoUtils with the element turned into a string,
                    // while activities, music and duets are parsed from the JsonElement itself.
                    for (JsonElement el : user) {
                        userInfoList.add(AfUserInfoUtils.Companion.parseFromJson(el.toString()));
                    }
                    for (JsonElement el : act) {
                        investInfoList.add(AfInvestInfo.parseFromJson(el));
                    }
                    for (JsonElement el : music) {
                        collectInfoList.add(MusicCollectParser.parser.parse(el));
                    }
                    for (JsonElement el : duet) {
                        duetInfoList.add(AFDuetInfoUtils.Companion.parseFromJson(el));
                    }
                    for (JsonElement el : sticker) {
                        // Stickers, MVs and video MVs share the AggBean type and are all mapped by
                        // JsonUtils.fromJson.
                        stickerList.add(JsonUtils.fromJson(el, AggBean.class));
                    }
                    for (JsonElement el : mv) {
                        MVList.add(JsonUtils.fromJson(el, AggBean.class));
                    }
                    for (JsonElement el : videoMV) {
                        videoMVList.add(JsonUtils.fromJson(el, AggBean.class));
                    }
                } catch (Exception e) {
                }
                // The listener is called even when parsing failed. extra is passed through
                // unchanged.
                listener.onUserFeedLoaded(userInfoList, investInfoList, collectInfoList, duetInfoList,stickerList,MVList,videoMVList,extra);
            }
        } else {
            listener.onUserFeedError(type,ret, msg,extra);
        }
    }
}
