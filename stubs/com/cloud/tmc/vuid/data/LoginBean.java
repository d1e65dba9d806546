// Stand-in for the tmc vuid SDK's data beans (com.cloud.tmc.vuid.data, vendor, not served): a login answer (vuid, its token, suid).
package com.cloud.tmc.vuid.data;

public class LoginBean {
    private String vuid;
    private String vuidToken;
    private String suid;

    public String getVuid() {
        return vuid;
    }

    public String getVuidToken() {
        return vuidToken;
    }

    public String getSuid() {
        return suid;
    }
}
