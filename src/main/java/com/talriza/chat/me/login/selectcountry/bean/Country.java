package com.talriza.chat.me.login.selectcountry.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One entry of the country-code list (assets country json: "cn" name, "pcc" phone code, "mcc",
 * "alpha2"). It travels between the login screens as a Serializable extra ("countryCode").
 */
public class Country implements Serializable {
    private String country;
    private String country_s;
    private String code;
    private String mcc;
    private String index;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_s() {
        return country_s;
    }

    public void setCountry_s(String country_s) {
        this.country_s = country_s;
    }

    /**
     * The phone code without "+", e.g. "234".
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The phone code as shown, e.g. "+234"; empty when there is no code.
     */
    public String getCodeAndAdd() {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        return code.startsWith("+") ? code : "+" + code;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * The section letter shown above the first country of a group; empty for the others.
     */
    public String getIndex() {
        return index;
    }
}
