// Stand-in for the tmc vuid SDK's data beans (com.cloud.tmc.vuid.data, vendor, not served): the response envelope {code, message, data}.
package com.cloud.tmc.vuid.data;

public class BaseBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
