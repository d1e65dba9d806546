package adapter2

import ad.model.FeedItem
import android.content.Context
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter

// 通用图层绑定接口，VB 为图层的绑定类型。
interface LayerBinder<VB> {

    /**
     * 返回本绑定器要处理的 id 列表，不处理时返回 null
     */
    fun getLayerIds(): List<Int>?

    fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): VB?

    fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder)

    /**
     * 执行绑定
     */
    // The list-operation update (VideoFeedAdapter.bindLayerForListOperation); a layer with nothing to do keeps the default.
    fun bindLayer(
            context: Context,
            holder: VideoFeedAdapter.ViewHolder,
            layerBinding: VB?,
            position: Int,
            multiItem: FeedItem,
            payloadState: PayloadState?
    ) {
    }

    /**
     * 更新绑定，默认不做任何处理
     */
    fun updateLayer(
            context: Context,
            holder: VideoFeedAdapter.ViewHolder,
            layerBinding: VB?,
            position: Int,
            multiItem: FeedItem,
            payloadState: PayloadState?
    ) {
    }
}
