/*
 * Converts a longitude/latitude pair into an AddressInfo using Android's Geocoder, through one
 * shared instance. Any failure is logged, and the result is null when nothing was found.
 */
package com.transsion.location.net

import address.AddressInfo
import android.content.Context
import android.location.Geocoder
import com.transsion.location.LocationLogger

class GeocoderManager private constructor() {

    companion object {
        /**
         * The synchronized lazy builds the instance on the first getInstance call, so concurrent
         * callers get the same object.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GeocoderManager() }
        fun getInstance() = lazyInstance.value
    }

    /**
     * Longitude comes first here, but Geocoder takes latitude first, so the call below swaps the
     * order.
     */
    fun reverseGeocode(context: Context, longitude: Double, latitude: Double): AddressInfo? {
        var addressInfo: AddressInfo? = null

        try {
            val geocoder = Geocoder(context)
            val addressList = geocoder.getFromLocation(latitude, longitude, 1)

            addressList?.let {
                for (address in it) {
                    // The object is created only when a result exists, so a null or empty list
                    // returns null.
                    if (addressInfo == null) {
                        addressInfo = AddressInfo()
                    }
                    addressInfo?.latitude = address.latitude
                    addressInfo?.longitude = address.longitude
                    addressInfo?.country = address.countryName
                    addressInfo?.province = address.adminArea
                    addressInfo?.city = address.locality
                    addressInfo?.postalCode = address.postalCode
                    addressInfo?.countryCode = address.countryCode
                }
            }
        } catch (e: Exception) {
            // Exceptions from the geocoder are logged, and whatever was filled so far is returned,
            // usually null.
            LocationLogger.logInfo("GeocoderManager:" + e.message)
        }

        return addressInfo
    }

}
