/*
 * Base fragment that inflates the view binding a subclass supplies in onCreateView, then calls
 * loadData at most once per view lifetime: onResume runs it only while not hidden and not yet
 * loaded, and onDestroyView clears the flag so a recreated view loads again, also notifying
 * FragmentCache.
 */
package base.ids

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.tn.sdk.base.cache.FragmentCache

abstract class BaseBindingFragment<T : ViewBinding> : Fragment() {
    val logTag: String = javaClass.simpleName
    private var dataLoaded = false

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: T

    abstract fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): T

    abstract fun loadData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = createBinding(inflater, container, savedInstanceState)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // allow loadData() to run again
        dataLoaded = false
        FragmentCache.onFragmentDestroy(this)
    }

    override fun onResume() {
        super.onResume()
        // loadData() runs once until the flag is reset
        if (dataLoaded || isHidden) return
        loadData()
        dataLoaded = true
    }
}
