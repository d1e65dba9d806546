/*
 * Maps five guide string names to int constants, with each value copied into its readers.
 */
package com.tn.module.syritro;

public final class SyriTroString {
    public static final int guide_gold_award = 2131886658;
    public static final int guide_gold_more = 2131886659;
    public static final int guide_gold_no_withdraw = 2131886660;
    public static final int guide_gold_withdraw = 2131886661;
    public static final int guide_visitor_award = 2131886663;
}
