/*
 * Holds five integer settings for the hint about switching to manual quality mode. Gson fills it
 * from the "switchHint" object inside VideoQualityConfig, and each field has a plain getter and
 * setter.
 */
package com.tn.module.video.quality;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ManualModeSwitchHint implements Serializable {
    private int autoModeInitialTime;
    private int manualModeInitialTime;
    private int days;
    private int times;
    private int spaces;

    public int getAutoModeInitialTime() {
        return autoModeInitialTime;
    }

    public int getDays() {
        return days;
    }

    public int getManualModeInitialTime() {
        return manualModeInitialTime;
    }

    public int getSpaces() {
        return spaces;
    }

    public int getTimes() {
        return times;
    }

    public void setAutoModeInitialTime(int autoModeInitialTime) {
        this.autoModeInitialTime = autoModeInitialTime;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setManualModeInitialTime(int manualModeInitialTime) {
        this.manualModeInitialTime = manualModeInitialTime;
    }

    public void setSpaces(int spaces) {
        this.spaces = spaces;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    @Override
    public String toString() {
        return "ManualModeSwitchHint{" +
                "autoModeInitialTime=" + autoModeInitialTime +
                ", manualModeInitialTime=" + manualModeInitialTime +
                ", days=" + days +
                ", times=" + times +
                ", spaces=" + spaces +
                '}';
    }
}
