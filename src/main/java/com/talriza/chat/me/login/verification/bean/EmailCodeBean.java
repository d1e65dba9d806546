package com.talriza.chat.me.login.verification.bean;

/**
 * The server's answer to an e-mail verification code: data.email_access_token stands for the
 * verified code in the next sign-up or reset step.
 */
public class EmailCodeBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String email_access_token;

        public String getEmail_access_token() {
            return email_access_token;
        }
    }
}
