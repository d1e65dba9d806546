/*
 * Plain holder, kept by @Keep, for values that describe a notification: its message type, item and
 * activity ids, display mode, and recommendation fields such as recId, alg and data. The two
 * constructors fill either three or seven of them, and the remaining public fields are set
 * directly.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

@Keep
public class NotificationStat {



    public String notify_msg_type;

    public String item_id;
    public String activity_id;
    public String item_type;

    public  int   displayMode;

    public  boolean   notLogReceived;

    /**
     * Starts as "-1" rather than null.
     */
    public String prevId = "-1";

    public boolean isFromPushSdk;

    public String  curvid;

    public  String  extra_1;
    public  String  extra_2;



    public  String  video_id;
    public  String  banner_id;


    public  String  recId;
    public  String  alg;
    public  String  data;

    public NotificationStat(String notify_msg_type,
                            String item_id, String activity_id,
                            String item_type,String  recId,String  alg,String  data) {
        this.notify_msg_type = notify_msg_type;
        this.item_id = item_id;
        this.activity_id = activity_id;
        this.item_type = item_type;

        this.recId=recId;
        this.alg=alg;
        this.data=data;
    }

    /**
     * item_type, recId, alg and data stay null with this constructor.
     */
    public NotificationStat(String notify_msg_type,
                            String item_id, String activity_id) {
        this.notify_msg_type = notify_msg_type;
        this.item_id = item_id;
        this.activity_id = activity_id;
    }



}
