/*
 * Holds one int constant for a bubble guide style name.
 */
package com.tn.module.syritro;

public final class SyriTroStyle {
    public static final int gold_bubble_guide_style = 2131952509;
}
