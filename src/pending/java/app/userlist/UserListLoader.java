/*
 * Collects user info from two cursor loads and hands the merged list to a UserInfoCallback once
 * both have finished. startLoading creates a CursorLoader, registers this object and starts
 * loading, then marks both loads pending. onLoadFinished feeds each cursor, ids 0 and 2, into the
 * loader and clears that load's flag, and deliverIfReady passes the values of the loader's user
 * map to the view when neither is pending. Network results have no effect.
 */
package app.userlist;

import android.content.Context;
import android.database.Cursor;

import app.user.info.UserInfoCallback;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import networking.ResultListener;
import loader.CursorLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListLoader implements ResultListener, CursorLoader.Callback {
    private UserInfoCallback view;
    private UseOkHttp httpClient;
    private CursorLoader cursorLoader;
    private boolean firstPending;
    private boolean secondPending;

    public UserListLoader(UserInfoCallback callback) {
        view = callback;
        // httpClient is always null in a fresh object, so each loader gets its own UseOkHttp.
        if (httpClient == null) httpClient = new UseOkHttp();
    }

    @Override
    public void AfOnResult(int requestType, int throwable, String message, Object data, Object base) {}

    private void deliverIfReady() {
        if(!firstPending && !secondPending) {
            HashMap<String, AfUserInfo> userMap = cursorLoader.getUserMap();
            ArrayList<AfUserInfo> uList = new ArrayList<>();
            // Order follows the map's value iteration, so it is unspecified.
            uList.addAll(userMap.values());
            this.view.onUserInfo(uList);
        }
    }

    @Override
    public void onLoadFinished(int id, Cursor data) {
        // Ids other than 0 and 2 are ignored and leave both flags as they are.
        switch (id) {
            case 0:
                cursorLoader.loadCursor(VshowApplication.getInstance(), data, id);
                firstPending = false;
                deliverIfReady();
                break;
            case 2:
                secondPending = false;
                cursorLoader.loadCursor(VshowApplication.getInstance(), data, id);
                deliverIfReady();
                break;
        }
    }

    public void startLoading() {
        try {
            Context context = VshowApplication.getInstance();
            cursorLoader = new CursorLoader(context.getContentResolver(), context);
            cursorLoader.register(this);
            cursorLoader.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Delivery needs an onLoadFinished for both id 0 and id 2 after these flags are set; they
        // are set even when setup above threw.
        firstPending = true;
        secondPending = true;
    }
}
