// Stand-in for the vendor network module com.tn.lib.net (not in the tree, not served): the JSON envelope
// of every API answer, {"code": "0", "msg": "...", "data": ..., "has_next": true}; code "0" means success, and
// has_next tells a paged answer that more pages follow.
package com.tn.lib.net.bean;

import java.io.Serializable;

public class BaseDto<T> implements Serializable {
    private String code;
    private String msg;
    private T data;
    private boolean has_next;
    /** The feed's scene (popular-video answers name the scene their list was picked for). */
    private String scene;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean getHas_next() {
        return has_next;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    @Override
    public String toString() {
        return "BaseDto{code='" + code + "', msg='" + msg + "', data=" + data + '}';
    }
}
