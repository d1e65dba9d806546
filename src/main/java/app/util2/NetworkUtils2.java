/*
 * Answers network questions: the availability checks read the connection flag held by
 * ConnectivitySnifferManager, while getNetType asks the platform ConnectivityManager for the
 * active network and names its type. It also creates request ids.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

import com.talriza.chat.base.net.ConnectivitySnifferManager;

import testing.MonkeyDetector;

public class NetworkUtils2 {

    /**
     * Gives 30 seconds when MonkeyDetector.isUserMonkey() is true and 3 seconds otherwise.
     */
    private static long getTimeoutMillis() {
        if (MonkeyDetector.isUserMonkey()) {
            return 30 * 1000;
        } else {
            return 3 * 1000;
        }
    }

    static public boolean isNetworkAvailable(Context context) {
        long timeOut = getTimeoutMillis();
        return isNetworkAvailableWithTimeout(context, timeOut);
    }

    static public boolean isNetworkAvailableWithTimeout(Context context, long timeWaitMillis) {
        boolean isConnected = ConnectivitySnifferManager.INSTANCE.isConnected();
        return isConnected;
    }

    static public boolean checkNetwork(Context context) {
        boolean isConnected = ConnectivitySnifferManager.INSTANCE.isConnected();
        return isConnected;
    }


    static public boolean isConnected(Context context) {
        return checkNetwork(context);
    }

    static public boolean isNetworkConnected(Context context) {
        return checkNetwork(context);
    }

    /** "wifi", "mobile", "none", or the active network's type name in lower case. */
    static public String getNetType(Context context) {
        // A null context, a missing service or no connected active network all give "none"; any
        // type other than wifi or mobile comes back as its type name in lower case, or "unknown"
        // if it has no name.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase();
    }

    static public String getNetworkType(Context context) {
        return getNetType(context);
    }

    /** A new id that ties one ad request to its reports. */
    static public String createTriggerId() {
        // A random UUID with its dashes removed, which leaves 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized void setNetworkEnabled(boolean ns_available){
        // 不做任何操作
    }

}
