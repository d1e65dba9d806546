/*
 * Answers the event SDK's SettingsSource queries from the process-wide ProcessSourceManager, with
 * test mode fixed off and state changes ignored.
 */
package com.talriza.chat;

import com.talriza.chat.source.ProcessSourceManager;

import device.osinfo.SettingsSource;
import testing.MonkeyDetector;

/**
 * Supplies account and user info from ProcessSourceManager.
 */
public class SourceInfoProvider implements SettingsSource {
    @Override
    public String getPrimaryId() {
        return ProcessSourceManager.INSTANCE.getAccountType();
    }

    @Override
    public String getSecondaryId() {
        return ProcessSourceManager.INSTANCE.getUserId();
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean isAgreed() {
        // Consent is reported as the MonkeyDetector result; no separate agreement flag is read.
        return MonkeyDetector.isUserMonkey();
    }

    @Override
    public void onStateChanged(int flag) {
    }

    @Override
    public String getTertiaryId() {
        return ProcessSourceManager.INSTANCE.getUserGaid();
    }
}
