// Stand-in for the tmc vuid SDK's data beans (com.cloud.tmc.vuid.data, vendor, not served): a token refresh answer.
package com.cloud.tmc.vuid.data;

public class RefreshBean {
    private String newVuidToken;

    public String getNewVuidToken() {
        return newVuidToken;
    }
}
