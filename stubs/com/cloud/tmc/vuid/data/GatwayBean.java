// Stand-in for the tmc vuid SDK's data beans (com.cloud.tmc.vuid.data, vendor, not served): the gateway envelope {code, message, data as text}.
package com.cloud.tmc.vuid.data;

public class GatwayBean {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
