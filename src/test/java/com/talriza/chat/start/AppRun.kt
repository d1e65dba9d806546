package com.talriza.chat.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.internal.FacebookInitProvider
import com.talriza.chat.CommonConfigProvider
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.ui.activity.LaunchActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/** The host's part in a run of the app: the launcher's start, the screens it asks for, the main looper's time. */
object AppRun {

    fun idle(seconds: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** Starts the launcher, then runs [seconds] of the main looper; the splash-ad wait ends by its own timeout when no ad comes. */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), seconds: Long = 10): LaunchActivity {
        // Android creates the manifest's content providers at the process start; Robolectric leaves them to the host.
        Robolectric.setupContentProvider(CommonConfigProvider::class.java, "com.talriza.chat.commonconfig")
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.talriza.chat.FacebookInitProvider")
        // The device's storage has room (Robolectric's StatFs reports none unless given).
        ShadowStatFs.registerStats("/", 4_000_000, 2_000_000, 2_000_000)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        idle(seconds)
        return activity
    }

    /** The app's start with the privacy terms accepted before: LaunchActivity, then the MainTabActivity it opens. */
    fun mainScreen(): MainTabActivity {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val main = next(launch(), MainTabActivity::class.java)
        idle(5)
        return main
    }

    /** Starts the activity that [from] asked for last, as Android would, and checks it is of [type]. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
        check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun <T : Fragment> find(manager: FragmentManager, type: Class<T>): T? {
        for (fragment in manager.fragments) {
            if (type.isInstance(fragment)) return type.cast(fragment)
            find(fragment.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    /** A finger's swipe up by most of the screen (the next video), then [settle] seconds of the main looper. */
    fun swipeUp(pager: ViewPager2, settle: Long = 2) {
        pager.beginFakeDrag()
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            pager.fakeDragBy(-pager.height * 0.06f)
        }
        pager.endFakeDrag()
        idle(settle)
    }

    /** The first picture under [v], depth first. */
    fun firstImage(v: View?): View? {
        if (v is ImageView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) firstImage(v.getChildAt(i))?.let { return it }
        return null
    }
}
