/*
 * Mutable state for the phone sign-in flow, holding the chosen country, verification request and
 * status, phone number, session token and birthday as each step fills them in.
 */
package login3;

import com.talriza.chat.me.login.common.bean.PhoneCheckBean;
import com.talriza.chat.me.login.selectcountry.bean.Country;

/**
 * 手机号登录信息
 */
public class PhoneLoginInfo extends BaseLoginInfo{
    public Country country;
    public String countryName;
    public String countryAlpha;
    public String verifyCode;
    public PhoneCheckBean phoneCheck;
    public String requestId;
    public int checkStatus;
    public boolean sentFlag;
    public String phoneNumber;
    public String sessionToken;
    /** The birthday the sign-up asked for (yyyy-MM-dd as the birthday page returns it). */
    public String birthday;

    public PhoneLoginInfo(Country country, String countryName, String countryAlpha) {
        this.country = country;
        this.countryName = countryName;
        this.countryAlpha = countryAlpha;
    }

    public PhoneLoginInfo() {
    }

    /**
     * Returns the country's code with its leading plus removed, so "+44" becomes "44"; returns
     * null when no country is set or the country's code is null.
     */
    public String getDialCode(){
        if (country==null) {
            return null;
        }
        String dialCode = country.getCode();

        if (dialCode!=null&&dialCode.startsWith("+")) {
            dialCode = dialCode.replaceFirst("\\+","");
        }

        return dialCode;
    }

}
