// Stand-in for the Hisavana ad SDK (vendor, not served): the data block of an ad server answer.
package com.cloud.hisavana.sdk.data.bean.response;

import java.util.List;

public class DataDTO {
    private String codeSeatId;
    private int codeSeatType;
    private String adSeatType;
    private Integer cacheTime;
    private String abTest;
    private String extInfo;
    private List<String> scales;
    private List<AdsDTO> ads;

    public String getCodeSeatId() {
        return codeSeatId;
    }

    public int getCodeSeatType() {
        return codeSeatType;
    }

    public String getAdSeatType() {
        return adSeatType;
    }

    public Integer getCacheTime() {
        return cacheTime;
    }

    public String getAbTest() {
        return abTest;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public List<String> getScales() {
        return scales;
    }

    public List<AdsDTO> getAds() {
        return ads;
    }
}
