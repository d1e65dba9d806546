// Stand-in for the vendor network module com.tn.lib.net (not in the tree, not served): an API answer
// whose code is not "0".
package com.tn.lib.net.exception;

public class ServerException extends RuntimeException {
    private final String code;
    private final String msg;

    public ServerException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
