package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The IM pages' fragment base (IMChatFragment, ConversationListFragment; IMChatUI hosts one): onCreateView inflates
 * getLayoutId(), then initViews(view) runs on the inflated view (a zero layout id gives no view and initViews(null)).
 * getPageId() defaults to 1000 (BaseSwipeBackFragment's default page id); clsName (the page name) to the class's simple name.
 */
abstract class BaseFragment2 : Fragment() {

    /** The page name used in logs. */
    open val clsName: String
        get() = javaClass.simpleName

    abstract fun getLayoutId(): Int

    /** Called from onCreateView with the inflated layout (null when there is none). */
    abstract fun initViews(view: View?)

    open fun getPageId(): Int = 1000

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getLayoutId()
        val view = if (layoutId != 0) inflater.inflate(layoutId, container, false) else null
        initViews(view)
        return view
    }
}
