/*
 * Picks an ad provider for an ad position from configs keyed by positionType. init runs once and
 * must come first; until it stores the Context and AdConfig, getProvider returns null and loadAd
 * calls back with null. applyConfigs routes configs by advertPriority, with 1 going to
 * PdbAdManager and 2 to a one-time Tornetra start. Unlike getProvider, loadAd may start Tornetra
 * first on the main thread.
 */
package com.tn.libad

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.room.withTransaction
import com.tornetra.mediation.config.TAdManager
import com.tn.libad.config.room.AdConfigData
import com.tn.libad.impl.TornetraAdProvider
import com.tn.libad.impl.pdb.PdbAdManager
import ad.database.AdDatabaseHolder
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger2

@SuppressLint("StaticFieldLeak")
object AdManager {
    private var appContext: Context? = null
    private var adConfig: AdConfig? = null
    /**
     * Guarded by nextCounter's lock; it starts at 0, so the first key ends in -1.
     */
    private var sessionCounter: Long = 0
    private val tornetraInitialized = AtomicBoolean(false)
    /**
     * Makes init one-shot; later calls are ignored, even with another AdConfig.
     */
    private val sdkInitialized = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later ones.
     */
    val scope = CoroutineScope(SupervisorJob())
    val sessionId: String by lazy { UUID.randomUUID().toString() }

    private fun initTornetra(configs: List<AdConfigData>?) {
        if (configs.isNullOrEmpty()) {
            return
        }
        // Only the first non-empty list starts Tornetra, and the app id comes from its first
        // entry. Later lists cannot change the app id.
        if (adConfig == null) {
            return
        }
        // compareAndSet lets just one caller through, even when threads race here.
        if (tornetraInitialized.compareAndSet(false, true)) {
            adConfig?.let {
                val builder = TAdManager.AdConfigBuilder().setAppId(configs[0].appId)
                    .setDebug(it.isDebug).testDevice(it.isTestDevice)
                TAdManager.init(appContext, builder.build())
            }
            Logger2.log("AdManager", "tornetraAppInit init")
        }
    }

    private fun createProvider(configData: AdConfigData?): AdProvider? {
        if (appContext == null || configData == null) {
            return null
        }
        // 0 disables the position; any other value counts as enabled.
        if (configData.enableFlag == 0) {
            Logger2.log("AdManager", "ad unable. positionType:" + configData.positionType)
            return null
        }
        // Priority 1 maps to PDB and 2 to Tornetra. Any other value gives no provider.
        return when (configData.advertPriority) {
            1 -> {
                PdbAdManager.createProvider(configData)
            }

            2 -> {
                // This never starts Tornetra itself, so it returns null until applyConfigs or
                // loadAd has done so.
                if (tornetraInitialized.get()) {
                    TornetraAdProvider(appContext!!, configData)
                } else {
                    Logger2.log("AdManager", "tornetraAppInitStatus = false")
                    null
                }
            }

            else -> {
                null
            }
        }
    }

    /**
     * Runs on the main looper. The posted task holds the callback until then, so it is always
     * delivered.
     */
    private fun deliverOnMain(
        data: AdConfigData,
        callback: (AdProvider?) -> Unit
    ) {
        initTornetra(listOf(data))
        callback(TornetraAdProvider(appContext!!, data))
    }

    fun findConfig(adPosition: String?): AdConfigData? {
        if (adPosition == null) {
            return null
        }
        // The volatile list is read once, so applyConfigs cannot swap it mid-loop; with duplicate
        // positionType values the first match wins.
        adConfig?.adConfigList?.let {
            for (adConfigData in it) {
                if (adConfigData.positionType == adPosition) {
                    return adConfigData
                }
            }
        }
        return null
    }

    @Synchronized
    fun init(context: Context, adConfig: AdConfig) {
        if (sdkInitialized.compareAndSet(false, true)) {
            // Stored before applyConfigs, which needs adConfig to keep the list and start
            // Tornetra.
            appContext = context
            this.adConfig = adConfig
            AdDatabaseHolder.init(context)
            PdbAdManager.init(context, adConfig.reqData)
            Logger2.log("AdManager", "init----")
            // A failure is only printed; init still counts as done.
            try {
                applyConfigs(adConfig.adConfigList)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // Clears stored ads on the IO dispatcher after init returns; with no database the task
            // just ends.
            AdManager.scope.launch(Dispatchers.IO) {
                try {
                    Logger2.log("AdManager", "init----")
                    val db = AdDatabaseHolder.getDatabase() ?: return@launch
                    db.withTransaction {
                        db.getAdDao().clearAds()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getProvider(adPosition: String?): AdProvider? {
        // Null before init, for an unmatched or disabled config, or for a priority other than 1 or
        // 2.
        if (appContext != null && adConfig != null) {
            findConfig(adPosition)?.let {
                return createProvider(it)
            }
        }
        return null
    }

    /**
     * The callback may run at once on the caller's thread or later on the main thread.
     */
    fun loadAd(data: AdConfigData?, callback: (AdProvider?) -> Unit) {
        if (appContext == null || data == null) {
            callback(null)
            return
        }
        if (data.enableFlag == 0) {
            Logger2.log("AdManager", "ad unable. positionType:" + data.positionType)
            callback(null)
            return
        }
        when (data.advertPriority) {
            2 -> {
                if (tornetraInitialized.get()) {
                    callback(TornetraAdProvider(appContext!!, data))
                } else if (Thread.currentThread() === Looper.getMainLooper().getThread()) {
                    initTornetra(listOf(data))
                    callback(TornetraAdProvider(appContext!!, data))
                } else {
                    // Off the main thread: initialise and deliver from the main looper.
                    Handler(Looper.getMainLooper()).post {
                        deliverOnMain(
                            data,
                            callback
                        )
                    }
                }
            }

            1 -> {
                callback(PdbAdManager.createProvider(data))
            }

            else -> {
                callback(null)
            }
        }
    }

    @Synchronized
    fun applyConfigs(configs: List<AdConfigData>?) {
        // Before init adConfig is null, so the list is not kept, though PDB still gets its group.
        adConfig?.adConfigList = configs

        // Priority 1 configs go to PDB, priority 2 configs to Tornetra.
        val group = configs?.groupBy { it.advertPriority }
        PdbAdManager.updateConfigs(group?.get(1))

        // A missing group passes null, which initTornetra ignores.
        group?.get(2).let {
            initTornetra(it)
        }
    }

    @Synchronized
    fun nextCounter(): Long {
        sessionCounter++
        return sessionCounter
    }

    fun isInitialized(): Boolean {
        return sdkInitialized.get()
    }

    fun newSessionKey(): String {
        // For example, the second key made in a process is the session id followed by -2.
        return "$sessionId-${nextCounter()}"
    }
}
