/*
 * Runs a login through LoginManager and reports success or error to a LikeLoginView. The manager
 * is created on the first login call and reused afterwards. onActivityResult forwards activity
 * results to its login client's callback manager, doing nothing before the first login or while no
 * client exists.
 */
package com.talriza.chat.presenter;

import android.app.Activity;
import android.content.Intent;

import com.talriza.chat.R;
import com.talriza.chat.model.callback.LoginCallback;
import com.talriza.chat.utils.LoginManager;
import com.talriza.chat.ui.view.LikeLoginView;

public class LikeLoginPresenter extends BasePresenter<LikeLoginView>{
    private LoginManager loginManager;

    public void login(Activity activity) {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        loginManager.login(activity, new LoginCallback() {


            @Override
            public void onCancel() {

            }

            @Override
            public void onLoginSuccess() {
                if(isViewAttached()){
                    getView().onLoginSuccess();
                }
            }

            @Override
            public void onLoginError(int code, String msg) {
                //fb 登录错误时修改提示文案
                String info = msg;
                // When the message contains the facebook_connect_failed string, the whole message
                // is replaced by facebook_connect_failed_waka; any other message passes through as
                // is.
                if(msg.contains(activity.getString(R.string.facebook_connect_failed))){
                    info = activity.getString(R.string.facebook_connect_failed_waka);
                }
                if(isViewAttached()){
                    getView().showError(code,info);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginManager != null && loginManager.getLoginClient() != null) {
            loginManager.getLoginClient().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }
}
