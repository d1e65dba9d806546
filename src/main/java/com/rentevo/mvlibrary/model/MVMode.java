/*
 * Selects preview or encode mode; the static field holds one shared current mode that starts as
 * preview.
 */
package com.rentevo.mvlibrary.model;

public enum MVMode {
    MVPREVIEW,
    MVENCODE;

    public static MVMode mMVMode = MVMode.MVPREVIEW;
}
