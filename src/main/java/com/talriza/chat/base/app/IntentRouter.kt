/*
 * Routes intent launches through a single companion object. Each entry point gives the intent to
 * ComeFromTracker, along with the calling Context, Activity or Fragment, so the tracker can add
 * its source parameters to that intent.
 */
package com.talriza.chat.base.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.base.page.ComeFromTracker

public class IntentRouter {

    public companion object Launcher {
        public fun start(context: Context, intent: Intent) {
            ComeFromTracker.addParamFromContext(context, intent)
        }

        public fun startWithBundle(context: Context, intent: Intent, options: Bundle?) {
            ComeFromTracker.addParamFromContext(context, intent)
        }

        /**
         * Fragment variants give the tracker the fragment itself rather than a context.
         */
        public fun startFromFragment(fragment: Fragment, intent: Intent, options: Bundle?) {
            ComeFromTracker.addParamFromFragment(fragment, intent)
        }

        public fun startForResult(activity: Activity, intent: Intent, requestCode: Int, options: Bundle?) {
            ComeFromTracker.addParamFromContext(activity, intent)
        }

        public fun startFragmentForResult(
            fragment: Fragment,
            intent: Intent,
            requestCode: Int,
            options: Bundle?
        ) {
            ComeFromTracker.addParamFromFragment(fragment, intent)
        }
    }
}
