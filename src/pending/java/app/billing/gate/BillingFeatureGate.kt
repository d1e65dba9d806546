/*
 * Picks which in-app purchase logging path to start, once enabled. enable sets an AtomicBoolean
 * and then runs checkAndLog, which does nothing until that flag is set. If the manifest metadata
 * names a Play Billing client with major version 2 or higher and IapLoggingLib2 is on,
 * IapLogger.log runs; otherwise BillingInitializer.init runs. Each method returns early when
 * CrashShieldHandler marks this object as crashing.
 */
package app.billing.gate

import android.content.pm.PackageManager
import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Billing 功能门控
 * 职责：功能开关检查与初始化调度
 */
object BillingFeatureGate {

    private val mInitialized = AtomicBoolean(false)

    @JvmStatic
    fun enable() {
        if (CrashShieldHandler.isObjectCrashing(BillingFeatureGate::class.java)) return
        try {
            mInitialized.set(true)
            checkAndLog()
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, BillingFeatureGate::class.java)
        }
    }

    @JvmStatic
    fun checkAndLog() {
        if (CrashShieldHandler.isObjectCrashing(BillingFeatureGate::class.java)) return
        try {
            if (!mInitialized.get()) return
            if (hasBillingClientV2() && FeatureManager.isEnabled(FeatureManager.Feature.IapLoggingLib2)) {
                IapLogger.log(FacebookSdk.getApplicationContext())
                return
            }
            BillingInitializer.init()
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, BillingFeatureGate::class.java)
        }
    }

    private fun hasBillingClientV2(): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this)) return false
        try {
            val context = FacebookSdk.getApplicationContext()
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // A missing key gives false; if metaData itself is null, the NullPointerException is
            // caught below and also gives false.
            val version = appInfo.metaData.getString("com.google.android.play.billingclient.version") ?: return false
            // For "5.2.1" the first part is "5", so major is 5 and the check passes. A first part
            // that is not a number throws NumberFormatException, which is caught below and gives
            // false.
            val major = version.split(".", limit = 3)[0].toInt()
            return major >= 2
        } catch (ignored: Exception) {
            return false
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
            return false
        }
    }
}
