/*
 * A plain Serializable holder for login phone, country, code, token and email, with public fields
 * and no logic.
 */
package com.talriza.chat.me.login.common.bean;

import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.io.Serializable;

public class LoginPwdInfo implements Serializable {
    public String phone;
    public Country country;
    public String code;
    public String token;
    public String email;
}
