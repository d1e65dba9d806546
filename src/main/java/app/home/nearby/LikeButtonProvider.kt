/*
 * Binds the like-button row of the nearby list and turns its clicks into an event: convert looks
 * up the button on each bind and wires it to onActionClick.
 */
package app.home.nearby

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.talriza.chat.R
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import de.greenrobot.event.EventBus
import app.data.model.EmptyUpload

class LikeButtonProvider : BaseItemProvider<AfVideoInfo>() {
    //喜欢按钮
    private var itemLikeView: TextView? = null

    override val layoutId: Int get() {
        return R.layout.item_nearby_top
    }

    override val itemViewType: Int get() {
        return 1
    }

    override fun convert(helper: BaseViewHolder, item: AfVideoInfo) {
        itemLikeView = helper.getView(R.id.btnGoLike)
        itemLikeView?.setOnClickListener { view -> onActionClick(view) }
    }

    private fun onActionClick(v: View?) {
        // Posts a fresh EmptyUpload on the default EventBus; the clicked view is ignored, and any
        // reaction is left to subscribers.
        EventBus.getDefault().post(EmptyUpload())
    }
}
