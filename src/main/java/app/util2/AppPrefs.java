/*
 * Wraps Android SharedPreferences: generic helpers take a file name, while the "vshow" file holds
 * the login token and login type. The login token and a clock adjustment are cached in fields
 * after their first read, and the setters update both the cache and the stored value. The context
 * and adjustPrefs fields must be assigned before any method here is called.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.data.KvStoreHolder;

public class AppPrefs {
    protected static AppPrefs instance;

    private static final Object LOCK = new Object();

    protected Context context;
    protected volatile String loginToken = null;
    protected SharedPreferences adjustPrefs;
    protected long adjustTimeDiff = 0;

    public boolean hasPreference(String prefsName, String key) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return mySharedPreferences.contains(key);
    }

    /**
     * A cached value of 0 counts as not yet loaded, so a stored 0 is read again from adjustPrefs
     * on every call.
     */
    public synchronized long getAdjustTimeDiff() {
        if (adjustTimeDiff != 0) {
            return adjustTimeDiff;
        }

        adjustTimeDiff = adjustPrefs.getLong("ADJUST_TIME_DIFF", 0L);

        return adjustTimeDiff;
    }

    public int getVshowInt(String tag, int dft) {
        SharedPreferences sp = context.getSharedPreferences("vshow", Context.MODE_PRIVATE);
        return sp.getInt(tag, dft);
    }

    public String getLoginToken() {
        if (loginToken == null) {
            // The default is "", which is non-null, so later calls skip this read until
            // setLoginToken replaces the cached value.
            loginToken = getVshowString("logintoken", "");
            // KvStoreHolder gets the stored token only when it holds none, so a token it already
            // has is never overwritten here.
            KvStoreHolder kv = KvStoreHolder.INSTANCE;
            if (TextUtils.isEmpty(kv.getUserToken())) {
                kv.setUserToken(loginToken);
            }
        }
        return loginToken;
    }

    public String getVshowString(String tag, String dft) {
        SharedPreferences sp = context.getSharedPreferences("vshow", Context.MODE_PRIVATE);
        return sp.getString(tag, dft);
    }

    public String getStringPreference(String prefsName, String key, String dft) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return mySharedPreferences.getString(key, dft);
    }

    public void putVshowString(String tag, String value) {
        SharedPreferences sp = context.getSharedPreferences("vshow", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(tag, value);
        // apply() updates the in-memory preferences at once and writes the file in the background.
        spe.apply();
    }

    public void putStringPreference(String prefsName, String key, String value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setLoginToken(String loginToken) {
        synchronized ("logintoken") {
            putVshowString("logintoken", loginToken);
            KvStoreHolder.INSTANCE.setUserToken(loginToken);
        }
        this.loginToken = loginToken;
    }

    public synchronized void setAdjustTimeDiff(long timeDiff) {
        // Nothing is written when the value is unchanged; otherwise the cache and the stored copy
        // are updated together.
        if (adjustTimeDiff == timeDiff) {
            return;
        }

        adjustTimeDiff = timeDiff;
        adjustPrefs.edit().putLong("ADJUST_TIME_DIFF", timeDiff).apply();
    }

    public static AppPrefs getInstance() {
        // Returns the static field as it is, which is null until something assigns it.
        return instance;
    }

    public SharedPreferences getPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 是否非注册用户
     */
    public boolean isSpecialLogin() {
        // A login_type of -2 with a non-empty token marks a non-registered login; the default -1
        // matches neither this check nor isLoggedIn.
        return getVshowInt("login_type", -1) == -2
                && !TextUtils.isEmpty(getLoginToken());
    }

    /**
     * 是否已经登录
     */
    public boolean isLoggedIn() {
        if (getVshowInt("login_type", -1) >= 0
                && !TextUtils.isEmpty(getLoginToken())) {
            return true;
        }
        return false;
    }
}
