package com.talriza.chat.accounts

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.verification.VerificationViewModel2
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.data.CacheManager
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.me.person.me.MeFragment
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.LaunchSharePreferenceUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import permission.PermissionUtils2
import java.io.File
import java.nio.file.Files
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The host's part in the account runs: a session left by an earlier login, screens and their results, waits. */
object AccountRun {

    /**
     * The stand-in, and a device with no session: the app's preference store starts empty in each test, but the
     * singletons over it live on in the test process, as they would not in a new install.
     */
    fun freshInstall() {
        StandIn.start()
        AppPreferences.getInstance().clearLoginInfo()
        CacheManager.getInstance().setUserInfo(null)
        // a new process starts without the code pages' shared state (a running resend countdown, a pending request)
        VerificationViewModel2::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // nor the pages still open from an earlier run, which would take this run's events on the app's bus
        de.greenrobot.event.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** What an earlier login by this user left in the app's preferences (the stand-in's seeded session). */
    fun signedIn(userId: String, token: String) {
        val row = StandIn.store().find("users", "user_id", userId)!!
        val info = AfUserInfo()
        info.userid = userId
        info.name = row.get("name").asString
        info.email = row.get("email")?.asString
        CacheManager.getInstance().setUserInfo(info)
        AppPreferences.getInstance().setUserId(userId)
        AppPreferences.getInstance().setToken(token)
        AppPreferences.getInstance().saveLoginType(3)
    }

    /**
     * The app's start to its main screen, as AppRun.mainScreen, where the user goes to the me tab at once; the
     * screen's controller is kept for its pauses.
     */
    fun mainScreen(): ActivityController<MainTabActivity> {
        // The seeded videos are private here (their owners still see them): the home feed, another part's
        // screen, then has nothing to lay out.
        for (video in StandIn.store().table("videos")) video.addProperty("visibility", 1)
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launch = AppRun.launch()
        val intent = started(launch, MainTabActivity::class.java)
        val main = Robolectric.buildActivity(MainTabActivity::class.java, intent).setup()
        opened.add(main)
        main.get().findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        AppRun.idle(5)
        return main
    }

    fun meTab(main: MainTabActivity): MeFragment {
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        AppRun.idle(6)
        return AppRun.find(main.supportFragmentManager, MeFragment::class.java)!!
    }

    /** Waits, a minute at most (a busy machine is slow), while the stand-in answers on other threads and the main looper runs. */
    fun waitFor(what: String, seconds: Int = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
            AppRun.idle(1)
        }
    }

    /** The texts the views under [root] show. */
    fun texts(root: View): List<String> {
        if (root is android.widget.TextView) return listOf(root.text.toString())
        if (root !is android.view.ViewGroup) return emptyList()
        return (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    }

    /** The views of [type] under [root], in layout order. */
    fun <T : View> all(root: View, type: Class<T>): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)) else emptyList()) +
            ((root as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), type) } } ?: emptyList())

    /** A picture in the device's MediaStore, and the storage permission (the host's part). */
    fun devicePicture(): Uri {
        HostMediaStore.install()
        val file = File(Files.createTempDirectory("pictures").toFile(), "me.png")
        ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "color=c=teal:size=400x400",
            "-frames:v", "1", file.path).inheritIO().start().waitFor()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils2.storagePermissions)
        return HostMediaStore.add(file, "image/png")
    }

    /** Of the views with [id] under [root], the one the screen listens to (a layout may hold a copy). */
    fun live(root: View, id: Int): View {
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (v.id == id) found.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found.firstOrNull { it.hasOnClickListeners() } ?: error("no view listens under id $id")
    }

    /** The view under [root] that shows [text]. */
    fun withText(root: View, text: String): View {
        if (root is android.widget.TextView && root.text.toString() == text) return root
        if (root is android.view.ViewGroup) {
            for (i in 0 until root.childCount) runCatching { return withText(root.getChildAt(i), text) }
        }
        error("nothing shows \"$text\"")
    }

    /**
     * The code the stand-in mailed to [email] last, read as the user reads their mailbox once the mail has come
     * (pages of earlier runs that still listen may ask for a second one, which replaces the first).
     */
    fun mailedCode(email: String): String {
        waitFor("the emailed code") { StandIn.store().find("email_codes", "email", email) != null }
        Thread.sleep(500)
        AppRun.idle(2)
        return StandIn.store().find("email_codes", "email", email).get("code").asString
    }

    /** A user's pause after typing: the input's own checks run on their threads. */
    fun typed() {
        Thread.sleep(600)
        AppRun.idle(1)
    }

    fun tap(view: View) {
        view.performClick()
        AppRun.idle(1)
    }

    /** The intent with which [from] asked for a [type] screen (waiting a few seconds for it). */
    fun started(from: Activity, type: Class<out Activity>): Intent {
        var found: Intent? = null
        waitFor("${from.javaClass.simpleName} to start ${type.simpleName}") {
            var intent = shadowOf(from).nextStartedActivity
            while (intent != null && intent.component?.className != type.name) intent = shadowOf(from).nextStartedActivity
            found = intent
            intent != null
        }
        return found!!
    }

    /** The activity [from] asked for, started as Android would, with the intent that asked. */
    fun <T : Activity> open(from: Activity, type: Class<T>): Pair<Intent, T> {
        val intent = started(from, type)
        return intent to Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()
    }

    /** The screens that this run built, for Android's part at its end. */
    val opened = ArrayList<ActivityController<out Activity>>()

    /**
     * Android's part at the end of a run: the screens still open are destroyed, so that no late reply of the
     * stand-in lays one of them out while Robolectric sets up the next run.
     */
    fun closeScreens() {
        for (controller in opened.reversed()) controller.close()
        opened.clear()
        AppRun.idle()
    }

    /** Hands the result a finished [child] set back to [parent], which started it with [intent]. */
    fun returnResult(child: Activity, parent: Activity, intent: Intent) {
        check(child.isFinishing) { "${child.javaClass.simpleName} has not finished" }
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        AppRun.idle(1)
    }
}
