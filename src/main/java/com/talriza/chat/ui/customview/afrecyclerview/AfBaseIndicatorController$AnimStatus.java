/*
 * Lists the three points an indicator animation can report: started, ended or cancelled.
 */
package com.talriza.chat.ui.customview.afrecyclerview;

/**
 * Indicator animation status
 */
public enum AfBaseIndicatorController$AnimStatus {
    START,
    END,
    CANCEL
}
