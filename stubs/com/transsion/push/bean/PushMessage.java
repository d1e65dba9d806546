// Stand-in for the Transsion push SDK (vendor module, not in the tree, not served): a push message as the push payload JSON carries it (read and written with Gson).
package com.transsion.push.bean;

import java.util.Map;

public class PushMessage {
    public String messageId;
    public int type;
    public String title;
    public String content;
    public String image;
    public String deeplink;
    public long timestamp;
    public Map<String, String> extras;
}
