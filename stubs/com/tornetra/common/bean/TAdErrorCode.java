// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): an ad error (code and message).
package com.tornetra.common.bean;

public class TAdErrorCode {
    public static final TAdErrorCode AD_FILL_FAILED = new TAdErrorCode(1001, "no ad fill");
    public static final TAdErrorCode FAN_INIT_ERROR = new TAdErrorCode(1002, "audience network not initialized");
    public static final TAdErrorCode NO_AD_OR_AD_IS_EXPIRED = new TAdErrorCode(1003, "no ad or ad is expired");

    private final int errorCode;
    private final String errorMessage;

    public TAdErrorCode(int errorCode, String errorMessage) {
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
        return "TAdErrorCode{" + errorCode + ", " + errorMessage + "}";
    }
}
