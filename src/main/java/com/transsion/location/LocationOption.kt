/*
 * Holds the settings for one location request, built by chained setters that each return the same
 * instance. The Criteria is made lazily with cost allowed, and the accuracy and power setters
 * write into that same object, which getCriteria returns.
 */
package com.transsion.location

import android.location.Criteria

/**
 * @FileName LocationOption.kt
 *
 */
class LocationOption {
    private var provider: String? = null
    private var once = false

    private val criteriaLazy = lazy {
        Criteria().apply {
            isCostAllowed = true
        }
    }
    private var minDistance = 0f  // m
    private var minTime = 10_000L  // ms
    private var lastKnownLocation = true

    fun setProvider(provider: String?): LocationOption {
        this.provider = provider
        return this
    }

    fun setAccuracy2(accuracy: Int): LocationOption {
        criteriaLazy.value.accuracy = accuracy
        return this
    }

    fun setPowerRequirement2(powerRequirement: Int): LocationOption {
        criteriaLazy.value.powerRequirement = powerRequirement
        return this
    }

    fun setOnce(isOnce: Boolean): LocationOption {
        this.once = isOnce
        return this
    }

    fun setLastKnownLocation(isLastKnown: Boolean): LocationOption {
        this.lastKnownLocation = isLastKnown
        return this
    }

    fun setMinDistance(minDistance: Int): LocationOption {
        // Negative distances are raised to 0, so setMinDistance(-5) stores 0f.
        this.minDistance = minDistance.toFloat().coerceAtLeast(0f)
        return this
    }

    fun setMinTime(minTime: Long): LocationOption {
        // Intervals under one second are raised to 1000 ms: setMinTime(500) stores 1000.
        this.minTime = minTime.coerceAtLeast(1000)
        return this
    }


    fun getCriteria(): Criteria{
        return criteriaLazy.value
    }

    fun getMinDistance():Float{
        return minDistance
    }

    fun getMinTime():Long{
        return minTime
    }
    fun isOnce():Boolean{
        return once
    }


}
