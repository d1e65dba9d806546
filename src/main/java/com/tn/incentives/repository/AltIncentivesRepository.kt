/*
 * Repository variant whose created video infos carry ddlType 130 instead of 129.
 */
package com.tn.incentives.repository

import androidx.fragment.app.Fragment

class AltIncentivesRepository(fragment: Fragment) : IncentivesRepository(fragment) {
    override val ddlType: Int
        get() = 130
}
