/*
 * Plain holder for device and client details, with no behaviour of its own. Several fields start
 * with fixed defaults and versioncode starts at -1, while the rest stay null, 0 or false until a
 * caller fills them in. @Keep stops code shrinkers from removing or renaming the public fields.
 */
package com.tn.lib.statistics.bridaing;

import androidx.annotation.Keep;

@Keep
public class OSHeadEntity {
    public String osVersion;
    public String imei;
    public String brand = "Itel";
    public String channel = "google";
    public String language;
    public String networkType = "";
    public String androidId;
    public String imeiStart;
    public String imeiEnd;
    public String gaid;
    public String imsi = "99999999999999";
    public int simCount;
    public String modelNumber;
    public String googleID;
    public String locale;
    public String sp_code;
    public String alg;
    public String deviceid;
    public String platform;
    public String rec_id;
    public String currentChannel;
    public String curClientVersionCode;
    public int model_grade;

    public int versioncode = -1;

    public boolean isFirstUse;
    public String mTranosVersion = null;

    public String jsonString;

    /**
     * Static, so every instance and every caller share this one monitor; nothing in this class
     * locks on it itself.
     */
    public static final Object LOCK = new Object();
}
