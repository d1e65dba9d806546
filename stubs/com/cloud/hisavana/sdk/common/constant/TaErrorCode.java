// Stand-in for the Hisavana ad SDK (vendor, not served): an ad-load error: code and message, with the codes the app's loaders report.
package com.cloud.hisavana.sdk.common.constant;

public class TaErrorCode {
    public static final TaErrorCode NETWORK_ERROR = new TaErrorCode(1001, "network error");
    public static final TaErrorCode LOAD_AD_TIMEOUT_ERROR = new TaErrorCode(1002, "load ad timeout");
    public static final TaErrorCode AD_NO_CACHED = new TaErrorCode(1003, "no cached ad");
    public static final TaErrorCode RESPONSE_AD_IS_EMPTY = new TaErrorCode(1004, "response ad is empty");
    public static final TaErrorCode RESPONSE_PMID_DIFFRENT_ERROR = new TaErrorCode(1005, "response pmid is different from the request's");
    public static final TaErrorCode RESPONSE_ADT_DIFFRENT_ERROR = new TaErrorCode(1006, "response adt is different from the request's");
    public static final TaErrorCode SELF_AD_BE_FILTER = new TaErrorCode(1007, "all ads were filtered out");
    public static final TaErrorCode CONFIG_CACHE_IS_NOT_EXIT_ERROR = new TaErrorCode(1008, "no local config cache");
    public static final TaErrorCode CONFIG_IS_NOT_EXIT_ERROR = new TaErrorCode(1009, "code seat is not configured");
    public static final TaErrorCode CONFIG_SHOW_COUNT_LIMIT_ERROR = new TaErrorCode(1010, "code seat show limit reached");

    private final int errorCode;
    private final String errorMessage;

    public TaErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "TaErrorCode{" + errorCode + ", " + errorMessage + "}";
    }
}
