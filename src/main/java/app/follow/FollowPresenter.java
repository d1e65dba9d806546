/*
 * Bridges network answers to a HomeFeedListener. Requests go out through a UseOkHttp instance, and
 * answers come back either through AfOnResult, which this class receives as the ResultListener, or
 * through the lambdas passed to getRecommendUsers. AfOnResult picks a branch by tag, parses JSON
 * from objData or reads extra, and calls one listener method, while failures go to onError. The
 * listener is fixed at construction and is called directly on whatever thread delivers the answer.
 */
package app.follow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.request.FollowRequest;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfoUtils;

import app.callback3.HomeFeedListener;

import networking.ResultListener;
import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowPresenter implements ResultListener {

    private UseOkHttp api;
    private HomeFeedListener listener;


    public FollowPresenter(HomeFeedListener listener) {
        this.listener = listener;
        if (api == null) {
            api = new UseOkHttp();
        }
    }

    @Override
    public void AfOnResult(int tag, int result, String message, Object objData, Object extra) {
        // A result of 0 means success; any other value skips parsing and goes to the error branch
        // below. Tags without a case are ignored.
        if (result == 0) {
            switch (tag) {
                case 2:
                    try {
                        JsonObject jsonObject = JsonUtils.parseObject((String) objData);
                        ArrayList<AfVideoInfo> data = new ArrayList<>();
                        // An exception partway through the videos array ends the loop but keeps
                        // what was already parsed, so the listener still gets a partial list, e.g.
                        // two of five videos if the third fails.
                        try {
                            for (JsonElement jsonElement : jsonObject.getAsJsonObject("data").getAsJsonArray("videos")) {
                                data.add(AfVideoInfoUtils.Companion.parseFromJson(jsonElement, true));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // extra must be a Boolean here; another type throws ClassCastException,
                        // the outer catch swallows it, and no callback fires.
                        listener.onVideoListLoaded(data, (Boolean) extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 9:
                    try {
                        JSONObject obj = new JSONObject((String) objData);
                        JSONArray array = obj.getJSONObject("data").getJSONArray("likes");
                        // An empty likes array produces no callback at all, so the listener cannot
                        // tell it apart from a parse failure.
                        if (array.length() > 0) {
                            List<String> names = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                names.add(array.get(i).toString());
                            }
                            listener.onNameListLoaded(names);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 18:
                    // This tag carries its payload in extra rather than objData, already as a
                    // list.
                    List users = (List) extra;
                    listener.onHistoryLoaded(users);
                    break;
                case 15:
                    try {
                        JSONObject object = new JSONObject((String) objData);
                        JSONArray array = object.getJSONObject("data").getJSONArray("followings");
                        // Only the number of followings is passed on; any parse error reports 0
                        // instead.
                        listener.onPageChanged(array.length());
                    } catch (Exception e) {
                        listener.onPageChanged(0);
                    }
                    break;
                case 4:
                    String msg = (String) extra;
                    listener.onMessage(msg);
                    break;
                default:
                    break;
            }
        } else {
            // For tag 15, error 110005 is reported as an empty page (0) rather than as an error.
            if (tag == 15 && result == 110005) {
                listener.onPageChanged(0);
            } else {
                listener.onError(result, message);
            }
        }

    }

    public void sendFollow(String userId, boolean follow, int visible) {
        String body = new FollowRequest(userId, follow).toJson();
        // This presenter is passed as the callback, so the answer returns through AfOnResult.
        api.Follow(body, userId, this, visible);
    }


    private void onRecommendedUsers(boolean noUser, List data) {
        listener.onUsersLoaded(data, noUser);
    }

    private void onRequestError(int code, String message) {
        listener.onError(code, message);
    }


    public void followUser(String userId, boolean isFollowing) {
        // isFollowing is passed as the follow flag of sendFollow, with visible fixed at 0.
        sendFollow(userId, isFollowing, 0);
    }

    public void loadRecommendedUsers(final boolean countries) {
        // countries is handed back to onUsersLoaded as its noUser argument.
        api.getRecommendUsers(countries,
                data -> onRecommendedUsers(countries, data),
                (code, message) -> {
                    onRequestError(code, message);
                });
    }

}
