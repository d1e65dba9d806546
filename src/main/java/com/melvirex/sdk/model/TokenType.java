package com.melvirex.sdk.model;

/**
 * The push source ("from_type") tokens PushGroup tells apart: a station push (the default) is
 * grouped by its message type, any other source goes to the CMS group.
 */
public enum TokenType {
    DEFAULT("station");

    private final String value;

    TokenType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
