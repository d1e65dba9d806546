/*
 * Handles instance ID token refreshes. Each time the token changes, onTokenRefresh reads the
 * current token, logs it and passes it to sendRegistrationToServer, which stores it through
 * UserManager.
 */
package com.talriza.chat.service;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.talriza.chat.utils.UserManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Null or empty tokens are dropped without calling UserManager, so only a real token is
        // saved.
        if (!TextUtils.isEmpty(token)) {
            UserManager.getInstance().savePushToken(token);
        }
    }
}
