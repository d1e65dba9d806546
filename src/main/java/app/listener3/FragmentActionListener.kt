package app.listener3

import ad.model.FeedItem
import androidx.fragment.app.Fragment

/**
 * Listener for actions performed inside a fragment.
 */
interface FragmentActionListener {

    /**
     * The last argument is a FeedItem despite its name actionType; no numeric code is passed.
     */
    fun onFragmentAction(fragment: Fragment, position: Int, actionType: FeedItem?)
}
