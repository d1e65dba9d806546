/*
 * Reads the advertising ID and the limit-ad-tracking flag by binding to the Play services
 * identifier service and making two raw Binder transactions, then stores them in advertisingInfo.
 * fetchAdvertisingInfo blocks and must run off the main thread. fetchAsync runs it on the shared
 * executor and logs any failure instead of throwing.
 */
package adid

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import app.util.Logger2
import app.util.TaskExecutor
import java.io.IOException

/**
 * 通过绑定 GMS 的广告 ID 服务获取 GAID
 * 不能在主线程调用, 否则会抛出异常
 * */

object AdvertisingIdClient {

    @Volatile
    var advertisingInfo: AdvertisingIdInfo? = null
        private set

    @Throws(Exception::class)
    fun fetchAdvertisingInfo(mContext: Context?) {
        // Waiting for the binder blocks the calling thread, so the main thread is rejected up
        // front.
        check(Looper.myLooper() != Looper.getMainLooper()) { "Cannot be called from the main thread" }
        try {
            mContext?.packageManager?.run {
                val pm = this
                // Throws if the Play Store package is missing, before any binding happens.
                pm.getPackageInfo("com.android.vending", 0)
            }
        } catch (e: Exception) {
            throw e
        }
        var conn = BlockingServiceConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")
        // A null context or a failed bind falls through to the IOException.
        if (mContext?.bindService(intent, conn, 1) == true) {
            var fetchedInfo: AdvertisingIdInfo? = null

            try {
                val binder = conn.awaitBinder()
                val idData: Parcel = Parcel.obtain()
                val idReply: Parcel = Parcel.obtain()
                val advertisingId = try {
                    idData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                    // Transaction 1 replies with the ID string, after readException rethrows any
                    // remote exception.
                    binder?.transact(1, idData, idReply, 0)
                    idReply.readException()
                    idReply.readString()
                } finally {
                    idReply.recycle()
                    idData.recycle()
                }
                val trackingData: Parcel = Parcel.obtain()
                val trackingReply: Parcel = Parcel.obtain()
                val limitAdTrackingEnabled = try {
                    trackingData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                    trackingData.writeInt(1)
                    // The reply int is nonzero when limit-ad-tracking is on.
                    binder?.transact(2, trackingData, trackingReply, 0)
                    trackingReply.readException()
                    trackingReply.readInt() != 0
                } finally {
                    trackingReply.recycle()
                    trackingData.recycle()
                }
                val info = AdvertisingIdInfo(advertisingId, limitAdTrackingEnabled)
                fetchedInfo = info
            } catch (e: Exception) {
                throw e
            } finally {
                // Unbinds whether or not the transactions succeeded, so the connection never
                // outlives this call.
                mContext.unbindService(conn)
            }
            // Only a completed fetch replaces advertisingInfo; on any failure the previous value
            // stays.
            advertisingInfo = fetchedInfo
        } else {
            throw IOException("Google Play connection failed")
        }
    }


    /**
     * Does nothing when no default executor is available.
     */
    fun fetchAsync(context: Context?) {
        TaskExecutor.defaultExecutor?.execute {
            try {
                fetchAdvertisingInfo(context)
            } catch (exception: Exception) {
                Logger2.logThrowable(exception)
            }
        }
    }

}
