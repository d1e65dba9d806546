/*
 * Fetches a page of chat friends, optionally filtered by keyword, and publishes either a parsed
 * friend list on friendsLive or an error record on errorLive. The HTTP callback passes a success
 * body to parseJsonAsync, which parses it on an io thread and returns to the main thread.
 * parseFriends then walks data.friends and builds the list.
 */
package app.friends.search;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfoUtils;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;
import com.talriza.chat.utils.AppPreferences;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import networking.ResultListener;
import app.feed4.ExposureItem;
import app.hosts.HostUrls;
import app.retry.LoopViewModel;

public class FriendSearchViewModel extends LoopViewModel {

    private MutableLiveData<ChatFriendsData> friendsLive = new MutableLiveData<>();

    private MutableLiveData<ExposureItem> errorLive = new MutableLiveData<>();

    /**
     * Any parse failure becomes an empty object. A malformed body therefore ends in an empty
     * friend list rather than an error.
     */
    private static JSONObject emptyJsonOnError(Throwable throwable) throws Throwable {
        return new JSONObject();
    }

    private Single<JSONObject> parseJsonAsync(String data) {
        return Single.just(data)
                .map(JSONObject::new)
                .onErrorReturn(FriendSearchViewModel::emptyJsonOnError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void requestFriends(int pageId, String key) {
        AppPreferences.getInstance().refresh();
        // For page 2 and key "a b", the URL ends in chatfriend?page_id=2&keyword=a+b. A null or
        // empty key adds no keyword parameter.
        String url = HostUrls.Companion.getBaseUrl() + "vshow/users/chatfriend?page_id=" + pageId;
        if (!TextUtils.isEmpty(key)) {
            String keyword = key;
            try {
                keyword = URLEncoder.encode(key, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url += ("&keyword=" + keyword);
        }
        HttpUtils.getInstance().get(url, 113, new HttpUtils.HttpCallback(new ResultListener() {

            private void parseFriends(JSONObject jsonObject) throws Throwable {
                ChatFriendsData chatFriendsData = new ChatFriendsData();
                // The list is created up front, so every path posts a non-null list, including one
                // where data or friends is missing.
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
                    // The success body is cast to String and parsed off the main thread. The
                    // returned Disposable is dropped, which the CheckResult suppression covers.
                    parseJsonAsync((String) data).subscribe(this::parseFriends);

                } else {
                    // ExposureItem serves as the error carrier: type holds the result code, tag
                    // the error text and count the callback id.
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
