package com.talriza.chat.data.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the MV (cut) list request: code 0 means success, msg is the server's message and
 * data one page of MVs with the has-next flag.
 */
@Keep
public class MvListBean implements Serializable {

    private int code;

    private String msg;

    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Keep
    public static class Data implements Serializable {

        private List<MvDetailInfo> data_list;

        private boolean has_next;

        public List<MvDetailInfo> getData_list() {
            return data_list;
        }

        public void setData_list(List<MvDetailInfo> data_list) {
            this.data_list = data_list;
        }

        public boolean isHas_next() {
            return has_next;
        }

        public void setHas_next(boolean has_next) {
            this.has_next = has_next;
        }
    }
}
