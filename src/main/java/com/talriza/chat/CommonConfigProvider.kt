/*
 * Serves only as a start-up hook: every data method returns null or 0, and onCreate hands start-up
 * work to a background executor. On that thread initServices starts connectivity sniffing and
 * incentives, fills device details into VshowApplication.osInfo, requests the common config and
 * copies permanent preference data. fillDeviceInfo reads the channel and Android ID from
 * AccountManager, computing and storing them only when empty, so later launches reuse the stored
 * values.
 */
package com.talriza.chat

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.tn.incentives.IncentivesManager
import com.talriza.chat.base.net.ConnectivitySnifferManager
import com.talriza.chat.config.CommonConfigManager
import com.talriza.chat.net.dns.internal.IpManager
import com.talriza.chat.utils.AccountManager
import app.util2.AndroidUtils
import app.push.PermanentSpCopyHelper
import executor.AppExecutors
import com.tn.lib.util.scheme.ChannelReader
import java.io.File
import java.util.Locale

class CommonConfigProvider : ContentProvider() {
    companion object {
        /**
         * Runs on an executor thread and does nothing when the provider has no context;
         * fillDeviceInfo finishes before the config fetch starts.
         */
        private fun initServices(context: Context?, provider: CommonConfigProvider) {
            context?.run {
                ConnectivitySnifferManager.init(this)
                AndroidUtils.isAppInForeground(this)
                provider.fillDeviceInfo(this)
                IncentivesManager.init(this)
                IpManager.instance.getAddressByDomain("")
                CommonConfigManager.fetchCommonConfig()

                PermanentSpCopyHelper.copyPermanentSpData()
            }
        }
    }

    private fun fillDeviceInfo(context: Context) {
        val osInfo = VshowApplication.osInfo

        var apkChannel = AccountManager.getInstance().apkChannel
        // The stored channel wins; otherwise the "channel" value is read from the installed APK,
        // and "google" is used when that is empty too. Example: empty store and no channel in the
        // APK give "google", which is saved, so the next launch skips reading the APK.
        if (TextUtils.isEmpty(apkChannel)) {
            apkChannel = context.packageCodePath.let {
                ChannelReader.readChannelValue(File(it), "channel")
            }
            if (TextUtils.isEmpty(apkChannel)) {
                apkChannel = "google"
            }
            AccountManager.getInstance().apkChannel = apkChannel
        }
        osInfo.channel = apkChannel

        var androidID = AccountManager.getInstance().apkAndroidId
        // Read from system settings only while AccountManager holds no value, then cached there
        // for later launches.
        if (TextUtils.isEmpty(androidID)) {
            androidID = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            AccountManager.getInstance().apkAndroidId = androidID
        }
        osInfo.deviceid = AccountManager.getInstance().apkDeviceId
        osInfo.imsi = AccountManager.getInstance().apkImei
        osInfo.setgaid(AccountManager.getInstance().apkGaid)
        osInfo.androidId = androidID
        osInfo.setModel_grade(AccountManager.getInstance().modelGrade)

        // The first locale of the app configuration supplies both the bare language, such as "en",
        // and the full tag, such as "en-US".
        val appLocal: Locale = context.resources.configuration.locales[0]

        VshowApplication.cachedValue = appLocal.language
        osInfo.language = appLocal.language
        osInfo.setLocale(appLocal.toLanguageTag())
        // The service is type-checked before the cast; if it is not a TelephonyManager, spCode and
        // simCount keep whatever osInfo already held.
        if (context.getSystemService(Context.TELEPHONY_SERVICE) is TelephonyManager) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            val spCode = telephonyManager.simOperator
            // An empty operator code, as with no SIM, leaves the earlier spCode in place.
            if (!TextUtils.isEmpty(spCode)) {
                osInfo.spCode = spCode
            }

            osInfo.simCount = telephonyManager.phoneCount
        }
        osInfo.setgaid(AccountManager.getInstance().apkGaid)
        // Must stay last so the refreshed text includes every field set above.
        osInfo.updateJsonText()
    }


    override fun onCreate(): Boolean {

        val context = context

        // Flips the bit of value 2: set if it was clear, cleared if it was set.
        VshowApplication.initFlags = VshowApplication.initFlags xor 2

        // onCreate returns without waiting, so values filled by initServices may not exist yet
        // when other start-up code runs.
        AppExecutors.getInstance().getDefaultExecutor().submit {
            initServices(context, this)
        }

        return false
    }

    /**
     * The provider holds no data: delete and update report 0 rows, and getType, insert and query
     * return null.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
}
