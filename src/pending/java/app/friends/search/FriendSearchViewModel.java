package app.friends.search;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.w_2;

import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfoUtils;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;
import com.talriza.chat.utils.AppPreferences;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.p_2;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import callback.ResultCallback;
import app.feed4.ExposureItem;
import app.hosts.HostUrls;
import app.retry.LoopViewModel;

public class FriendSearchViewModel extends LoopViewModel {

    private w_2<ChatFriendsData> friendsLive = new w_2<>();

    private w_2<ExposureItem> errorLive = new w_2<>();

    /**
     * Any parse failure becomes an empty object, so parseFriends still posts an empty result
     * instead of nothing.
     */
    private static JSONObject emptyJsonOnError(Throwable throwable) throws Throwable {
        return new JSONObject();
    }

    private p_2<JSONObject> parseJsonAsync(String data) {
        return p_2.h(data)
                .i(JSONObject::new)
                .k(FriendSearchViewModel::emptyJsonOnError)
                .o(Schedulers.c())
                .j(AndroidSchedulers.c());
    }

    private void requestFriends(int pageId, String key) {
        // Preferences are refreshed before the request is built.
        AppPreferences.getInstance().refresh();
        String url = HostUrls.Companion.getTestApiHostLegacy() + "vshow/users/chatfriend?page_id=" + pageId;
        if (!TextUtils.isEmpty(key)) {
            String keyword = key;
            try {
                // UTF-8 encoding, e.g. "a b" becomes "a+b". If encoding throws, the raw key is
                // sent.
                keyword = URLEncoder.encode(key, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += ("&keyword=" + keyword);
        }
        HttpUtils.getInstance().get(url, 113, new HttpUtils.HttpCallback(new ResultCallback() {

            // Always posts a ChatFriendsData, even when data or friends is missing or empty,
            // giving an empty list. A parse exception posts the entries read before it.
            private void parseFriends(JSONObject jsonObject) throws Throwable {
                ChatFriendsData chatFriendsData = new ChatFriendsData();
                chatFriendsData.chatList = new ArrayList<>();
                try {
                    // {"data":{"friends":[]}}
                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject obj = jsonObject.getJSONObject("data");
                        if (obj.has("friends") && !obj.isNull("friends")) {
                            JSONArray array = obj.optJSONArray("friends");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    AfUserInfo userInfo = AfUserInfoUtils.Companion.parseFromJson(json.toString());
                                    chatFriendsData.chatList.add(userInfo);
                                }
                            }
                        }
                    }
                    postResult(chatFriendsData, friendsLive);
                } catch (Exception e) {
                    e.printStackTrace();
                    postResult(chatFriendsData, friendsLive);
                }
            }

            @SuppressLint("CheckResult")
            @Override
            public void AfOnResult(int callbackId, int result, String errorInfo, Object data, Object obj) {
                if (result == 0) {
                    // On success data is cast to String. Parsing then runs through parseJsonAsync.
                    parseJsonAsync((String) data).l(this::parseFriends);

                } else {
                    // Failures reuse ExposureItem fields: type holds the result code, tag the
                    // message and count the callback id.
                    ExposureItem errorInfoTmp = new ExposureItem();
                    errorInfoTmp.type = result;
                    errorInfoTmp.tag = errorInfo;
                    errorInfoTmp.count = callbackId;
                    postResult(errorInfoTmp, errorLive);
                }
            }
        }, 113));
    }


    public void searchFriends(int page, String key) {
        requestFriends(page, key);
    }

    public LiveData<ExposureItem> getErrorLive() {
        return errorLive;
    }

    public LiveData<ChatFriendsData> getFriendsLive() {
        return friendsLive;
    }
}
