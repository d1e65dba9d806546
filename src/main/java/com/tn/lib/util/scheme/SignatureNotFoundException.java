package com.tn.lib.util.scheme;

/** The APK has no APK Signing Block (it was signed with v1 only, or is not an APK). */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
