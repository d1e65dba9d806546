/*
 * Reads three environment strings: the install channel stored in the APK at packageCodePath, the
 * device language and the SIM operator code. Every method returns a non-null string. Missing
 * values become "google" for the channel and "" for the other two.
 */
package app.push.util

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.blankj.utilcode.util.LanguageUtils
import com.tn.lib.util.scheme.ChannelReader
import java.io.File

object AppEnvInfo {

    fun getChannel(context: Context) : String{
        val channelValue = ChannelReader.readChannelValue(File(context.packageCodePath), "channel")
        //空字符串按照google处理
        return if (TextUtils.isEmpty(channelValue)) "google" else channelValue
    }

    fun getLanguage(context: Context): String {
        // The first configured locale wins. The system language from LanguageUtils is consulted
        // only when that gives null.
        val language = context.resources.configuration.locales.get(0)?.language
            ?: LanguageUtils.getSystemLanguage()?.language
        return language ?: ""
    }

    fun getSimOperator2(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val sim = tm?.simOperator
        return if (TextUtils.isEmpty(sim)) "" else sim!!
    }

}
