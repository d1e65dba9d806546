/*
 * Opens named SharedPreferences from the tracking SDK's application; any failure is logged and
 * leaves prefs null.
 */
package adid;

import android.content.SharedPreferences;

import app.sdk.TrackingSdk;
import app.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefs {
    public static final Map<String, SharedPrefs> instances = new HashMap<>();
    public SharedPreferences prefs;

    public SharedPrefs(String name, int mode) {
        try {
            prefs = TrackingSdk.Companion.getApplication().getSharedPreferences(name, mode);
        } catch (Exception e) {
            Logger2.instance.logThrowable(e);
        }
    }
}
