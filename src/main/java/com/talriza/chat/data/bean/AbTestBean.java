/*
 * Holds one A/B test entry as Gson reads it from JSON keys such as "ab_status" and "ab_group",
 * with plain getters and setters over boxed fields; Serializable lets a whole instance be passed
 * or stored.
 */
package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class AbTestBean implements Serializable {

    /**
     * Boxed Integer, so a payload without "ab_status" leaves it null rather than 0; null-check it
     * before comparing with ABTEST_OPEN or ABTEST_CLOSE.
     */
    @SerializedName("ab_status")
    private Integer abStatus;

    @SerializedName("ab_name")
    private String abName ;

    @SerializedName("ab_value")
    private String abValue;

    @SerializedName("ab_group")
    private String abGroup ;

    /**
     * Also boxed, so a missing rate reads back as null, not 0.0.
     */
    @SerializedName("ab_group_rate")
    private Double abGroupRate;

    /**
     * Not final, so any code can reassign these group labels at runtime.
     */
    public static String GROUP_A = "A";
    public static String GROUP_B = "B";

    public static final int ABTEST_CLOSE = 0;
    public static final int ABTEST_OPEN = 1;


    public AbTestBean() {

    }

    public String getAbGroup() {
        return abGroup;
    }

    public Double getAbGroupRate() {
        return abGroupRate;
    }

    public String getAbName() {
        return abName;
    }

    public Integer getAbStatus() {
        return abStatus;
    }

    public String getAbValue() {
        return abValue;
    }

    public void setAbGroup(String abGroup) {
        this.abGroup = abGroup;
    }

    public void setAbGroupRate(Double abGroupRate) {
        this.abGroupRate = abGroupRate;
    }

    public void setAbName(String abName) {
        this.abName = abName;
    }

    public void setAbStatus(Integer abStatus) {
        this.abStatus = abStatus;
    }

    public void setAbValue(String abValue) {
        this.abValue = abValue;
    }
}
