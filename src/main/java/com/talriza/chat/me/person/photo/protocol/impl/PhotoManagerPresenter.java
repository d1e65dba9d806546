/*
 * Loads, deletes and refreshes photo-album data through PhotoAlbumRepository and reports each
 * outcome to an attached PhotoAlbumCallback view. Album pages come back through a typed
 * ApiCallback. Delete, friend and photo-info requests answer through the nested ResultListener,
 * which hands each (result, id, payload, value) reply to handleResult. handleResult treats a
 * nonzero id as an error and otherwise dispatches on the result code. Codes 113 and 114 carry JSON
 * text that requestJson parses off the main thread before the view is called on the main thread.
 * View calls are guarded by isViewAttached, since replies can arrive after the view detaches.
 */
package com.talriza.chat.me.person.photo.protocol.impl;

import android.text.TextUtils;

import app.photoalbum.PhotoAlbumCallback;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.net.response.PhotoAlbumsResponse;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfoUtils;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;

import callback.ApiCallback;
import networking.ResultListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import photo.PhotoAlbumRepository;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoManagerPresenter extends BasePresenter<PhotoAlbumCallback> {

    private PhotoAlbumRepository photoModel = new PhotoAlbumRepository();
    /**
     * Inside this class the name resolves to the nested ResultListener below, not the imported
     * interface, so replies given to this listener end in handleResult.
     */
    private ResultListener resultListener = new ResultListener();

    /**
     * Parses on an io thread and delivers on the main thread. Text that is not valid JSON does not
     * error the stream: emptyJson replaces it with {}, so subscribers get an object.
     */
    private Single<JSONObject> requestJson(String payload) {
        return Single.just(payload).map(JSONObject::new).onErrorReturn(throwable -> emptyJson(throwable))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // Falls back to an empty object when the payload cannot be parsed.
    private static JSONObject emptyJson(Throwable throwable) throws Throwable {
        return new JSONObject();
    }

    public void getPhotoAlbums(final String payload, final String code, int requestCode) {
        // An empty or null payload sends nothing, and the view gets no callback.
        if (TextUtils.isEmpty(payload)) return;

        photoModel.fetchAlbumPhotos(payload, String.valueOf(code), requestCode, new ApiCallback<PhotoAlbumsResponse>() {
            @Override
            public void onSuccess(PhotoAlbumsResponse payload) {
                if (isViewAttached()) {
                    // Code "0" sets isRefresh to true; any other code, such as "2", passes false.
                    boolean isRefresh = TextUtils.equals(code, "0");
                    getView().onAlbumsResult(isRefresh, payload);
                }
            }

            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                if (isViewAttached()) {
                    getView().onStatus(code, error, 0);
                }
            }
        });
    }

    public void deletePhoto(String payload) {
        photoModel.deletePhoto(payload, resultListener);
    }

    public void refreshPhotos(int a, int b) {
        photoModel.getChatFriends(1, 1, resultListener);
    }

    public void updatePhoto(String payload) {
        photoModel.fetchPhotoInfo(payload, resultListener);
    }

    private void handleResult(int result, int id, String payload, Object value, Object state) {
        // A nonzero id is reported straight to the view, with the result code as the flag. Only id
        // 0 reaches the switch, so handleCodeResult below always receives id 0.
        if (id != 0) {
            if (isViewAttached()) getView().onStatus(id, payload, result);
            return;
        }

        // Result codes not listed here are dropped without notifying the view.
        switch (result) {
            case 113: {
                String val = (String) value;
                // 113 carries friend-list JSON. If the text cannot be parsed, the empty object
                // yields an empty friend list.
                requestJson(val).subscribe(item -> {
                    parseChatFriends(item);
                });
            }
            break;
            case 114: {
                String val = (String) value;
                // 114 carries a reply with code and msg fields for the payload that was sent.
                requestJson(val).subscribe(item -> {
                    handleCodeResult(payload, id, result, item);
                });
            }
            break;
            case 115:
                try {
                    if (isViewAttached()) {
                        // A parse failure still notifies the view, passing null instead of an
                        // envelope.
                        PhotoAlbumsResponse envelope = PhotoAlbumsResponse.fromJson((String) value);
                        getView().onAlbumsLoaded(envelope);
                    }
                } catch (Exception ignored) {
                    if (isViewAttached()) getView().onAlbumsLoaded(null);
                }
                break;
            case 118:
                if (isViewAttached()) getView().onFailed(payload);
                break;
            case 117:
                if (isViewAttached()) getView().onWarning(payload);
                break;
        }
    }

    private void parseChatFriends(JSONObject item) throws Throwable {
        // The list starts empty, so the view always receives a non-null chatList. If one entry
        // fails to parse, the entries added before it are still delivered.
        ChatFriendsData data = new ChatFriendsData();
        data.chatList = new ArrayList<>();
        try {
            AfUserInfo info;
            if (item.has("data") && !item.isNull("data")) {
                JSONObject value = item.getJSONObject("data");
                if (value.has("friends") && !value.isNull("friends")) {
                    JSONArray array = value.optJSONArray("friends");
                    if (null != array && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            value = array.getJSONObject(i);
                            info = AfUserInfoUtils.Companion.parseFromJson(value.toString());
                            data.chatList.add(info);
                        }
                    }
                }
            }
            if (isViewAttached()) getView().onFriendsLoaded(data);
        } catch (Exception ignored) {
            if (isViewAttached()) getView().onFriendsLoaded(data);
        }
    }

    private void handleCodeResult(String payload, int id, int result, JSONObject item) throws Throwable {
        try {
            // A reply with no code key, including the {} made from unparseable text, notifies
            // nothing. Code 0 echoes the original payload as the message. For example,
            // {"code":3,"msg":"x"} gives onStatus(0, "x", 114).
            if (item.has("code") && !item.isNull("code")) {
                int code = item.optInt("code");
                if (isViewAttached()) {
                    if (0 == code) {
                        getView().onMessage(payload);
                    } else {
                        getView().onStatus(id, item.optString("msg"), result);
                    }
                }
            }
        } catch (Exception errorInfo) {
            if (isViewAttached()) {
                getView().onStatus(id, payload, result);
            }
        }
    }

    /**
     * Adapts the networking callback interface to handleResult; state is passed along but never
     * read.
     */
    class ResultListener implements networking.ResultListener {
        @Override
        public void AfOnResult(int result, int id, String payload, Object value, Object state) {
            handleResult(result, id, payload, value, state);
        }
    }
}
