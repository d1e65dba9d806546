package com.talriza.chat;

/**
 * Process-wide switches. monkeyTest: while a monkey test runs (MonkeyDetector.isUserMonkey()),
 * true keeps the photo/video picker from opening the editor. Nothing in the app turns it on; a test
 * may.
 */
public class GlobalFlags {
    public static boolean monkeyTest = false;
}
