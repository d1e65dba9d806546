/*
 * Process-wide singleton that keeps a permission flag and start and end time values in memory and
 * mirrors them into the private "d_permit" preferences file. applyConfig copies all three values
 * from a KeepAliveConfig and marks the instance initialized, while setPermitted changes only the
 * flag. The notice-permanent flag is separate: it is read and written straight from preferences on
 * each call and never cached in a field.
 */
package app.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import keepalive.KeepAliveConfig;

public class PermitManager {

    private boolean initialized;
    private long startTime;
    private long endTime;
    private boolean permitted;
    private SharedPreferences sharedPreferences;

    private PermitManager(){
        initialized = false;
        // Defaults are hours in milliseconds: 7*60*60*1000 = 25,200,000 and 23 hours = 82,800,000;
        // applyConfig replaces them.
        startTime = 7*60*60*1000;
        endTime = 23*60*60*1000;
        permitted = false;
        sharedPreferences = null;
    }

    public static PermitManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        /**
         * Built once, when getInstance first loads this holder class.
         */
        private static final PermitManager instance = new PermitManager();
    }

    //是否常驻
    public boolean isNoticePermanent(Context context) {
        boolean result = readPermitFlag(context, "is_notice_permangent_status", false);
        return result;
    }

    public void setNoticePermanent(Context context, boolean status) {
        writePermitFlag(context, "is_notice_permangent_status", status);
    }

    private boolean readPermitFlag(Context context, String key, boolean defValue) {
        boolean value = context
                .getSharedPreferences("d_permit", Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
        return value;
    }

    private void writePermitFlag(Context context, String key, boolean status) {
        SharedPreferences sp = context
                .getSharedPreferences("d_permit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, status);
        editor.apply();
    }
    public void applyConfig(Context context, KeepAliveConfig permit){
        // A null config leaves the fields, the stored values and the initialized flag untouched.
        if (permit == null){
            return;
        }
        permitted = permit.isPermitted();
        startTime = permit.getStartTime();
        endTime = permit.getEndTime();

        SharedPreferences.Editor editor = context.getSharedPreferences("d_permit", Context.MODE_PRIVATE).edit();
        editor.putBoolean("permitted2", permitted);
        editor.putLong("startTime", startTime);
        editor.putLong("endTime", endTime);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

        initialized = true;
    }
    public void setPermitted(Context context, boolean per){
        permitted = per;

        SharedPreferences.Editor editor = context.getSharedPreferences("d_permit", Context.MODE_PRIVATE).edit();
        editor.putBoolean("permitted2", per);
        editor.apply();
    }
}
