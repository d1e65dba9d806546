/*
 * Backs a music-collection screen by turning MusicCollectListener events and a few public calls
 * into UseOkHttp requests. Results come back on three routes. The detail request uses method
 * references, the add-collect request uses a lambda that carries the caller's type into
 * onCollectResponse, and all the rest arrive in AfOnResult. AfOnResult switches on the request id
 * and parses the JSON. A non-zero ret there goes to view.onStatus together with the request id.
 */
package app.presenter;

import com.google.gson.JsonObject;
import com.talriza.chat.camera.recorder.common.base.Result;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.net.UseOkHttp;

import networking.ResultListener;
import json.JsonUtils;

import music.MusicCollectParser;

import app.feed2.MusicCollectListener;
import app.norvolin.ShareConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicCollectPresenter2 implements MusicCollectListener,ResultListener {

    private MusicCollectView view;
    private UseOkHttp http;

    public MusicCollectPresenter2(MusicCollectView vUnit) {
        view = vUnit;
        if(http == null) {
            http = new UseOkHttp();
        }
    }

    /**
     * The body is {"userId":userId,"reqType":0}, and that string is passed twice to Follow.
     */
    public void follow(String userId) {
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("userId", userId);
        param.put("reqType", 0);
        http.Follow(param.toJSONString(), param.toJSONString(), this);
    }

    /**
     * The body is {"userIds":[userId]}, and userId is also passed separately.
     */
    public void checkFollow(String userId) {
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
        array.add(userId);
        param.put("userIds", array);
        http.checkIsFollow(param.toJSONString(),userId,this);
    }

    private void onCollectLoaded(AfMusicColletInfo info) {
        view.showMusicInfo(info);
    }

    private void onCollectError(int reqId, String error) {
        // 45 takes the place that AfOnResult fills with the request id, the same id its case 45
        // branch parses.
        view.onStatus(reqId,error,45);
    }

    @Override
    public void onMusicRemoved(String collectId) {
        // The collect id goes to bookMusic, and the result comes back through AfOnResult.
        http.bookMusic(collectId, this);
    }

    @Override
    public void onMusicSelected(String collectId) {
        http.getMusicCollectDetial(collectId,this::onCollectLoaded,this::onCollectError);
    }

    @Override
    public void onMusicChanged(String collectId, int type) {
        // The lambda captures type so onCollectResponse knows which operation answered. This
        // response bypasses AfOnResult.
        http.addMusicCollect(collectId,type,(resultId, ret, msgs, data, extra)->{
            onCollectResponse(type,resultId,ret,msgs,data,extra);
        });
    }

    public void getShareUrl(String musicId,int type) {
        // The share type is fixed to ShareConfig.MUSIC_SHARE_TYPE.
        http.getCommonShareUrl(musicId,type,ShareConfig.MUSIC_SHARE_TYPE,this);
    }

    private void onCollectResponse(int type,int resultId, int ret, String msgs, Object data, Object extra) {
        // If data does not parse into a Result, a fallback carrying code = ret is built, so the
        // view always gets a result. type 1 maps to true; any other value, such as 0 or 2, maps to
        // false.
        Result bean = JsonUtils.fromJson((String)data, Result.class);
        if(bean==null){
            bean = new Result();
            bean.code = ret;
        }
        view.onResult(bean, type == 1 ?true:false);
    }

    @Override
    public void AfOnResult(int requestid, int ret, String msg, Object data, Object extra) {
        if (ret == 0) {
            switch (requestid) {
                case 4:
                    // extra is shown as the title, and data is not read.
                    view.showTitle((String)extra);
                    break;
                case 8:
                    try {
                        // Reads data.followeds. With a non-null extra, the view gets
                        // showLoading(true) for a non-empty array and showLoading(false) for an
                        // empty one.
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
                case 89:
                    try {
                        String shortUrl = new JSONObject((String) data).getJSONObject("data").getString("short_url");
                        // extra must be an Integer, or the response is dropped.
                        view.showCount(shortUrl, (Integer) extra);
                    } catch (Exception ignored) {
                        // a malformed response is ignored
                    }
                    break;
                case 99:
                    try {
                        // Reads data.subscribe_confirm_desc. If the field is missing, the
                        // exception is printed and no message is shown.
                        String message = new JSONObject((String) data).getJSONObject("data").getString("subscribe_confirm_desc");
                        view.showMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 45:
                    try {
                        // Parses the data object with MusicCollectParser, the same view path that
                        // onCollectLoaded uses.
                        JsonObject jsonObject = JsonUtils.parseJsonObject((String) data).getAsJsonObject("data");
                        AfMusicColletInfo musicColletInfo = MusicCollectParser.INSTANCE.parse(jsonObject);
                        view.showMusicInfo(musicColletInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 90:
                    try {
                        // Success for this id only signals emptiness, and the payload is ignored.
                        view.showEmpty();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        } else {
            // Unlike FollowSharePresenter, the request id is forwarded so the view can tell which
            // call failed.
            view.onStatus(ret, msg, requestid);
        }
    }
}
