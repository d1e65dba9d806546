// Stand-in for the Transsion ad-wrapper module (not in the tree, not served): the mobile country code of the SIM/network (fetched once, kept).
package com.transsion.wrapperad.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class MccUtil {
    private static volatile String mcc = "";

    private MccUtil() {
    }

    public static String fetch(Context context) {
        if (context == null) {
            return mcc;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getNetworkOperator();
        if (TextUtils.isEmpty(op) && tm != null) {
            op = tm.getSimOperator();
        }
        if (!TextUtils.isEmpty(op) && op.length() >= 3) {
            mcc = op.substring(0, 3);
        }
        return mcc;
    }

    public static String getMcc() {
        return mcc;
    }
}
