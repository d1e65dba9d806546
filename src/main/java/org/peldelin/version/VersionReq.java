/*
 * Builds a version-check request whose head carries client type "AD" and a sign over the body. The
 * constructor fills all four body fields before signing, so a body field changed after
 * construction no longer matches the sign.
 */
package org.peldelin.version;

import androidx.annotation.Keep;

import app.crypto.Md5Utils;

@Keep
public class VersionReq {

    public ReqBodyUpdate reqBody;
    public ReqHead reqHead;

    public VersionReq(String packageName, String cversion, String channel, String netType) {
        ReqBodyUpdate update = new ReqBodyUpdate();
        update.packageName = packageName;
        update.cversion = cversion;
        update.channel = channel;
        update.netType = netType;
        ReqHead head = new ReqHead();
        head.sign = getHeadSign(update);
        reqBody = update;
        reqHead = head;
    }

    private String getHeadSign(ReqBodyUpdate update) {
        if (update == null) return null;
        // Fixed order channel, cversion, packageName, netType; e.g. c1, 2, p, wifi gives
        // "channel=c1&cversion=2&packageName=p&netType=wifi", and a null field appears as the text
        // null.
        String needSignStr = "channel="+update.channel
                +"&cversion="+update.cversion
                +"&packageName="+update.packageName
                +"&netType="+update.netType;
        return Md5Utils.md5(needSignStr);
    }

    @Keep
    public static class ReqHead {
        public String clientType = "AD";
        public String sign;
    }

    @Keep
    public static class ReqBodyUpdate {
        public String packageName;
        public String cversion;
        public String channel;
        public String netType;
    }
}
