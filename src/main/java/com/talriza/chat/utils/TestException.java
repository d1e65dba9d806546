package com.talriza.chat.utils;

/**
 * The throwable FrameStackDumper reports: its message is a captured main-thread stack trace.
 */
public class TestException extends Exception {
    public TestException(String message) {
        super(message);
    }
}
