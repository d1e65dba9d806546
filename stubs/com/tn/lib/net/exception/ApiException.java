// Stand-in for the vendor network module com.tn.lib.net (not in the tree, not served): a failed request
// reduced to an error code and message.
package com.tn.lib.net.exception;

public class ApiException extends Exception {
    private int errCode;
    private String errMsg;

    public ApiException(Throwable cause, int errCode) {
        super(cause);
        this.errCode = errCode;
        this.errMsg = cause == null ? null : cause.getMessage();
    }

    public ApiException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
