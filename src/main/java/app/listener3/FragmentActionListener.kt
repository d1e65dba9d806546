package app.listener3

import ad.model.FeedItem
import androidx.fragment.app.Fragment

/**
 * Listener for actions performed inside a fragment.
 */
interface FragmentActionListener {

    /**
     * The last argument is the FeedItem acted on; no numeric code is passed.
     */
    fun onFragmentAction(fragment: Fragment, position: Int, feedItem: FeedItem?)
}
