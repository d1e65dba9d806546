/*
 * Gives the incentive screens' string resource ids as named constants. Each field holds the same
 * int as the R.string field of the same name, and is read when the class is first used.
 */
package com.tn.incentives;

import com.talriza.chat.R;

/** String ids of the incentive (coins) screens. */
public final class IncentivesStringIds {
    private IncentivesStringIds() {
    }

    public static final int incentives_add = R.string.incentives_add;
    public static final int incentives_coin_automatically = R.string.incentives_coin_automatically;
    public static final int incentives_coin_receive_after = R.string.incentives_coin_receive_after;
    public static final int incentives_failed = R.string.incentives_failed;
    public static final int incentives_failed_net_err = R.string.incentives_failed_net_err;
    public static final int incentives_net_unable = R.string.incentives_net_unable;
}
