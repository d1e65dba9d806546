/*
 * Contract for an object that is given a Fragment to attach, is told when it is shown, hidden and
 * released, and receives forwarded activity results.
 */
package ui.lifecycle

import android.content.Intent
import androidx.fragment.app.Fragment

interface FragmentHost {
    fun onInit()
    fun attachFragment(fragment: Fragment)
    fun onShow()
    fun onHide()
    fun onRelease()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
