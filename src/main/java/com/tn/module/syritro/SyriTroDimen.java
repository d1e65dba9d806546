/*
 * Holds two int constants for named stroke widths, copied into callers at compile time.
 */
package com.tn.module.syritro;

public final class SyriTroDimen {
    public static final int default_background_stroke_width = 2131165372;
    public static final int default_stroke_width = 2131165375;
}
