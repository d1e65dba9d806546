/*
 * Base DialogFragment that shows a subclass-supplied layout as a full-width window pinned to the
 * bottom of the screen, with no dimming behind it. A tap on the root view goes to onContentClick,
 * which subclasses can override. show and dismissSafely wrap the fragment transactions in state
 * checks and catch exceptions, so a call at an awkward moment in the lifecycle is skipped or
 * logged instead of crashing.
 */
package app.sticker3

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talriza.chat.R

abstract class BaseBottomDialog : DialogFragment() {
    /**
     * Created once and attached to the inflated root, so every tap on the content goes to
     * onContentClick.
     */
    private val clickListener: View.OnClickListener =
        View.OnClickListener { view: View? -> onContentClick() }

    @LayoutRes
    abstract fun getLayoutId(): Int
    protected open fun onContentClick() {}
    /**
     * dismissAllowingStateLoss lets this run after the activity has saved its state; without a
     * fragment manager, nothing happens.
     */
    fun dismissSafely() {
        try {
            if (fragmentManager != null) {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(getLayoutId(), container, false)
        v?.setOnClickListener(clickListener)
        // DialogFragment creates its Dialog before onCreateView, so the window can be set up here.
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // With the decor padding cleared, MATCH_PARENT width reaches both screen edges.
                window.decorView.setPadding(0, 0, 0, 0)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.BOTTOM)
                window.setWindowAnimations(R.style.dialog_style)
                // A dim amount of 0 leaves the content behind the dialog undarkened.
                window.setDimAmount(0.0f)
            }
        }
        return v
    }

    open fun show(context: Context, tag: String) {
        // Only a FragmentActivity has the fragment manager needed here; any other context is
        // ignored silently.
        if (context is FragmentActivity) {
            val activity = context
            if (!activity.isFinishing && !activity.isDestroyed) {
                try {
                    // Skips the call when the fragment is already added, so a second call does not
                    // add it twice.
                    if (!isAdded) {
                        show(activity.supportFragmentManager, tag)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must run before super.onCreateDialog, because that call builds the Dialog with the theme
        // that setStyle sets.
        setStyle(STYLE_NO_FRAME, R.style.StickerEditorDialogStyle)
        val dialog = super.onCreateDialog(savedInstanceState)
        // DialogFragment implements the dismiss listener interface, so closing the dialog reaches
        // this fragment's onDismiss.
        dialog.setOnDismissListener(this)
        return dialog
    }
}
