/*
 * Builds log messages that name the class whose onSaveInstanceState wrote the bundle, followed by
 * TooLargeTool's breakdown of that bundle. For fragments, it also appends a breakdown of the
 * fragment's arguments.
 */
package app.lifecycle.log

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gu.toolargetool.TooLargeTool

class DefaultBundleFormatter : BundleFormatter {

    override fun describeFragmentState(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        bundle: Bundle
    ) = buildString {

        append("${fragment.javaClass.simpleName}.onSaveInstanceState wrote: ")
                        .append(TooLargeTool.bundleBreakdown(bundle))

        // Runs only when arguments is non-null, so a fragment without arguments gets a single-line
        // message.
        fragment.arguments?.also { arguments ->
            append("\n* fragment arguments = ")
                .append(TooLargeTool.bundleBreakdown(arguments))
        }
    }

    override fun describeActivityState(activity: Activity, bundle: Bundle) =
        "${activity.javaClass.simpleName}.onSaveInstanceState wrote: " + TooLargeTool.bundleBreakdown(bundle)
}
