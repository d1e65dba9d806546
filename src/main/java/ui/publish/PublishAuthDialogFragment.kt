/*
 * A dialog anchored to the bottom of the screen that lets the user pick one of two publish
 * authorization types, 0 or 1, and passes the choice to an AuthListener. newInstance stores the
 * current value in the arguments under "publish_auth". Once the view is inflated, onViewCreated
 * finds the two buttons and their indicator views, shows the indicator that matches the stored
 * value and wires the click handlers. Each click swaps which indicator is visible, reports 0 or 1
 * to the listener and dismisses the dialog. onActivityCreated sets the window's size, gravity,
 * background and animation.
 */
package ui.publish

import com.talriza.chat.R
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.base.page.BaseDialogFragment

class PublishAuthDialogFragment : BaseDialogFragment() {

    /**
     * The two buttons are paired with typeOneContent and typeTwoContent, which mark the current
     * choice.
     */
    private var typeOneButton: View? = null
    private var typeTwoButton: View? = null
    private var typeOneContent: View? = null
    private var typeTwoContent: View? = null

    /**
     * Stays null when no "publish_auth" argument was supplied.
     */
    private var publishAuth: Int? = null
    private var authListener: AuthListener? = null

    private val clsName = "PublishAuthDialogFragment"
    override fun getClsName(): String {
        return clsName
    }

    companion object {
        /**
         * restoreSelection only recognises 0 and 1 as values for auth.
         */
        fun newInstance(auth: Int): PublishAuthDialogFragment {
            val fragment = PublishAuthDialogFragment()
            val bundle = Bundle()
            bundle.putInt("publish_auth", auth)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        typeOneButton = view.findViewById(R.id.auth_one_button)
        typeTwoButton = view.findViewById(R.id.auth_type_two_button)
        typeOneContent = view.findViewById(R.id.auth_img_one)
        typeTwoContent = view.findViewById(R.id.auth_type_two_img)
        restoreSelection()
        bindClickListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Removing the decor padding lets the content span the full screen width set on the next
        // line.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.Amination_Dialog_Bottom)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(requireContext()).inflate(R.layout.video_auth_layout,container,false)
    }

    private fun restoreSelection() {
        // Reads the value only when the key is present, so a fragment built without newInstance
        // leaves publishAuth null.
        if (arguments?.containsKey("publish_auth") == true) {
            publishAuth = arguments?.getInt("publish_auth")
        }
        // For null or any value other than 0 and 1, neither indicator is changed and both keep
        // their layout visibility.
        if (publishAuth == 0) {
            typeOneContent?.visibility = View.VISIBLE
        } else if (publishAuth == 1) {
            typeTwoContent?.visibility = View.VISIBLE
        }
    }

    private fun bindClickListeners() {
        typeOneButton?.setOnClickListener{
            typeOneContent?.visibility = View.VISIBLE
            typeTwoContent?.visibility = View.GONE
            // The listener is called before dismiss; if none was set, the choice is not reported
            // but the dialog still closes.
            authListener?.onAuthSelected(0)
            dismiss()
        }
        typeTwoButton?.setOnClickListener {
            typeOneContent?.visibility = View.GONE
            typeTwoContent?.visibility = View.VISIBLE
            authListener?.onAuthSelected(1)
            dismiss()
        }
    }

    interface AuthListener {
        fun onAuthSelected(type: Int)
    }
    /**
     * Must be called before the user taps a button for the selection to be delivered.
     */
    fun setAuthListener(clickListener: AuthListener) {
        authListener = clickListener
    }

}
