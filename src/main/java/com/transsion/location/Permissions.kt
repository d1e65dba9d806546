/*
 * Names the fine and coarse location permissions that LocationEngine requests and checks rationale
 * for.
 */
package com.transsion.location

import android.Manifest

/**
 * @FileName Permissions.kt
 *
 */
class Permissions {
    companion object {
        val finePermission: String = Manifest.permission.ACCESS_FINE_LOCATION
        val coarsePermission: String = Manifest.permission.ACCESS_COARSE_LOCATION
    }
}
