/*
 * Supplies an empty placeholder cell, view type 2, for the nearby list; convert binds nothing, so
 * the row shows only its layout.
 */
package app.home.nearby

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.talriza.chat.R
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

class PlaceholderProvider : BaseItemProvider<AfVideoInfo>() {
    override val layoutId: Int get() {
        return R.layout.item_nearby_placeholder
    }

    override val itemViewType: Int get() {
        return 2
    }

    override fun convert(helper: BaseViewHolder, item: AfVideoInfo) {}
}
