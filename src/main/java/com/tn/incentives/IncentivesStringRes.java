/*
 * Named string ids for the incentive ad screens, each equal to the R.string field it copies.
 */
package com.tn.incentives;

import com.talriza.chat.R;

/** String ids of the incentive ad screens. */
public final class IncentivesStringRes {
    private IncentivesStringRes() {
    }

    /**
     * Same value as IncentivesStringIds.incentives_failed, since both copy one R.string field.
     */
    public static final int incentives_failed = R.string.incentives_failed;
    public static final int incentives_get_ad_failed = R.string.incentives_get_ad_failed;
    public static final int loding = R.string.loding;
}
