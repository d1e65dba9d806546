/*
 * Decides whether the push token record must be uploaded again by comparing the device language,
 * the held Firebase token and the current user id with the last values it saw. One process-wide
 * instance holds that cache, so every caller shares it. The other methods pass calls to a token
 * manager or write to app preferences.
 */
package app.push.token;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.tn.module.push.firebase.FirebaseTokenManager;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FirebaseTokenSync {
    /**
     * Volatile, so a thread that sees a non-null instance also sees a fully built object under
     * double-checked locking.
     */
    private static volatile FirebaseTokenSync instance;

    private AtomicInteger requestCount = new AtomicInteger();
    private List<String> pendingTopics = new ArrayList<>();
    private boolean initialized = false;
    private String firebaseToken;
    AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Last values seen for language, token and user id.
     */
    private volatile Map<String, String> cache = new HashMap<>();

    private UseOkHttp httpClient;

    @SuppressLint("CheckResult")
    private FirebaseTokenSync() {
        this.httpClient = new UseOkHttp();
    }

    public static FirebaseTokenSync getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer one from each building an instance.
        if (instance == null) {
            synchronized (FirebaseTokenSync.class) {
                if (instance == null) {
                    instance = new FirebaseTokenSync();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true if any of the three values differs from the cache, and writes each differing
     * value back at once. A first call with an empty cache returns true, and an unchanged repeat
     * call returns false. TextUtils.equals treats two nulls as equal, so a null user id never
     * counts as a change on its own.
     */
    private boolean updateCache(String currentToken) {
        boolean needUpload = false;
        String currentLang = Locale.getDefault().getLanguage();

        if (!TextUtils.equals(cache.get("language"), currentLang)) {
            cache.put("language", currentLang);
            needUpload = true;
        }

        if (!TextUtils.equals(cache.get("firebase_token"), currentToken)) {
            cache.put("firebase_token", currentToken);
            needUpload = true;
        }

        String profileID = AppPreferences.getInstance().getUserId() ;
        if (!TextUtils.equals(cache.get("user_id"), profileID)) {
            cache.put("user_id", profileID);
            needUpload = true;
        }

        return needUpload;
    }

    public synchronized void storeToken(String token) {
        // The token itself is the preference key, and the stored long is 0.
        AppPreferences.getInstance().putLong(token, 0L);
    }

    public boolean sync(){
        // Set before the token check, so ready becomes true even when this call returns false.
        ready.set(true);

        // TextUtils.isEmpty covers both null and "", and either one skips the comparison entirely.
        if (TextUtils.isEmpty(firebaseToken)) {
            return false;
        }

        return updateCache(firebaseToken);
    }

    public void subscribe() {
        FirebaseTokenManager.INSTANCE.reportFcmTokenAfterLogin();
    }

    public void unsubscribe() {
        FirebaseTokenManager.INSTANCE.sendTokenByAppStart();
    }

    public void onTokenChanged(String token) {

    }

}
