/*
 * Login-step record for a phone sign-in, holding the selected country, a display name, the phone
 * number and a code.
 */
package login3;

import com.talriza.chat.me.login.selectcountry.bean.Country;

/**
 * 手机号登录信息
 */
public class CountryPhoneInfo extends BaseLoginInfo {
    public Country country;
    public String displayName;

    public String phone;
    public String code;


    public CountryPhoneInfo(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
    public CountryPhoneInfo() {
    }

}
