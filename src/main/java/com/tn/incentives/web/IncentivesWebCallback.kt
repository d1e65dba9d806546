/*
 * Receives an integer result code from its implementer's caller.
 */
package com.tn.incentives.web

interface IncentivesWebCallback {

    fun onResultCode(code: Int)
}
