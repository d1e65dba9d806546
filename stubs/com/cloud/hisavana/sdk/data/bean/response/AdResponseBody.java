// Stand-in for the Hisavana ad SDK (vendor, not served): an ad server answer: code (0 = ok), message, data.
package com.cloud.hisavana.sdk.data.bean.response;

public class AdResponseBody {
    private Integer code;
    private String message;
    private DataDTO data;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataDTO getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AdResponseBody{code=" + code + ", message=" + message + "}";
    }
}
