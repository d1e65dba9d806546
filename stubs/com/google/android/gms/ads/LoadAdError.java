/* Stand-in for Google Mobile Ads (AdMob 20 API): an ad service that is not rebuilt; no ad ever fills. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    static final String DOMAIN = "com.google.android.gms.ads";

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The only answer this stand-in gives to a load: no fill (code 3). */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
    }
}
