package com.talriza.chat.me.login.login.email.baen;

/**
 * The server's answer to an e-mail check (code, data.exists), tagged with the address that was
 * checked.
 */
public class EmailCheckBean {
    private int code;
    private DataBean data;
    private String email;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public static class DataBean {
        private boolean exists;

        public boolean getExists() {
            return exists;
        }
    }
}
