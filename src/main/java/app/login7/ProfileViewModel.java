/*
 * Drives the profile completion step. login submits through the helper's registerByEmail and uses
 * updateState to block overlapping submits; the success and error callbacks both reset that state
 * to 0 and post a LoginBean to loginLiveData, with errors carrying only the code and message.
 * Birthday editing is a separate chain: editBirthday sends the birthday through UseOkHttp, and
 * only on success does updateBirthday post a profile update built from the cached user info. That
 * update then writes the new birthday into the cache, again only on success.
 */
package app.login7;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.me.login.common.bean.LoginBean;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.AppPreferences;

import app.base2.BaseViewModel;
import app.hosts.HostUrls;

public class ProfileViewModel extends BaseViewModel {
    private MutableLiveData<Integer> updateStateLiveData = new MutableLiveData<>();
    private MutableLiveData<LoginBean> loginLiveData = new MutableLiveData<>();
    /**
     * 0 means idle and 1 means a registration is in flight; there is no separate done state,
     * because both callbacks return it to 0.
     */
    private int updateState = 0;

    public ProfileViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onLoginSuccess(LoginBean bean) {
        super.onLoginSuccess(bean);
        updateState = 0;
        // postValue lets the callback come from any thread. The state field returns to 0 before
        // the result is posted, so a new submit is accepted from then on.
        updateStateLiveData.postValue(0);
        loginLiveData.postValue(bean);
    }

    /** The registration's reply (request 79) arrives here; the page reads it as its login result. */
    @Override
    public void onRegisterSuccess(LoginBean bean) {
        onLoginSuccess(bean);
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        updateState = 0;
        updateStateLiveData.postValue(0);
        // A failure is turned into a LoginBean with the code and message, so the page handles it
        // from the same loginLiveData as a success.
        LoginBean bean = new LoginBean();
        bean.setCode(code);
        bean.setMsg(msg);
        loginLiveData.postValue(bean);
    }


    public void login(String nickName, String imageUrl, String birthday) {
        // Ignored while a submit is in flight; setValue requires the main thread.
        if (updateState == 1){
            return;
        }
        updateState = 1;
        updateStateLiveData.setValue(1);
        // Argument order differs: this method takes imageUrl before birthday, but the repository
        // receives birthday before imageUrl. The sign-up page passes (email, access token,
        // password), so this is the e-mail registration (email, password, token).
        helper.registerByEmail(nickName, birthday, imageUrl, this);
    }

    public void editBirthday(final String birthday) {
        // A null birthday sends nothing.
        if (birthday == null)
            return;

        UseOkHttp useOkHttp = new UseOkHttp();
        useOkHttp.editBirthday(birthday, new HttpUtils.HttpCallback(true) {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                // The profile update and the cache write only follow a successful edit; the error
                // branch does nothing beyond the base callback.
                updateBirthday(birthday);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
            }
        });

    }

    public void updateBirthday(String useBirthday) {
        // The request body copies bio, lannetro_id and userid from the cached user info, so that info
        // must be non-null here.
        String token = AppPreferences.getInstance().getToken();
        AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("birthday", useBirthday);
        jsonObject.addProperty("userBio", userInfo.getUser_bio());
        jsonObject.addProperty("lannetroId", userInfo.lannetro_id);
        jsonObject.addProperty("userid", userInfo.userid);
        // The token goes in the query string. The body holds the new birthday plus the user's
        // current bio, lannetro id and user id.
        HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/user/v3/profile/update?token=" + token, jsonObject.toString(), new HttpUtils.HttpCallback(true) {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                // The captured cached object changes only after the server accepts the update, and
                // is then stored back so the cache holds the new birthday.
                userInfo.setBirthday(useBirthday);
                CacheManager.getInstance().setUserInfo(userInfo);
            }
        });
    }


    public LiveData<LoginBean> getLoginLiveData() {
        return loginLiveData;
    }

    public LiveData<Integer> getStateLiveData() {
        return updateStateLiveData;
    }

}
