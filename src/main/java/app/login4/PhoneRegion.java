/*
 * Holds the state of a phone login, registration or reset step: the number, Country, flow type,
 * verify code and retry count. It also converts the country code into a dial code.
 */
package app.login4;

import com.talriza.chat.me.login.selectcountry.bean.Country;

import login3.BaseLoginInfo;

public class PhoneRegion extends BaseLoginInfo {
    public static int TYPE_LOGIN = 1;
    public static int TYPE_REGISTER = 2;
    public static int TYPE_RESET = 3;

    /**
     * Static, so one value is shared by every instance.
     */
    public static int selectedType;

    public int position;

    public int retryCount;

    public String verifyCode;

    public String phoneNumber;

    public Country country;

    public int type;

    public PhoneRegion() {
    }

    /**
     * Returns null without a country. Otherwise one leading plus is removed: "+44" gives "44", and
     * a code without a plus is returned as is.
     */
    public String getDialCode() {
        if (country == null) {
            return null;
        }
        String countryCode = country.getCode();
        if (countryCode != null && countryCode.startsWith("+")) {
            return countryCode.replaceFirst("\\+", "");
        }

        return countryCode;
    }

    public PhoneRegion(String phoneNumber, Country country, int type) {
        this.phoneNumber = phoneNumber;
        this.country = country;
        this.type = type;
    }

}
