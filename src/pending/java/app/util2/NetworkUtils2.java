package app.util2;

import android.content.Context;

import com.talriza.chat.base.net.ConnectivitySnifferManager;

import testing.MonkeyDetector;

public class NetworkUtils2 {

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


    public static synchronized void setNetworkEnabled(boolean ns_available){
        // 不做任何操作
    }

}
