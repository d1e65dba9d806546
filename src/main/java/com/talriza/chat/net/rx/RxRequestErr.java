package com.talriza.chat.net.rx;

/**
 * A failed request handed to an Rx stream's onError: the server's (or HttpUtils') error code and message.
 */
public class RxRequestErr extends Exception {
    private final int code;
    private final String msg;

    public RxRequestErr(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
