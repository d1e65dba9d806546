/*
 * Shows or hides the no-network cover of a network item. createLayerBinding takes the cover layer
 * from a NetworkItemBinding holder. updateLayer then sizes the bottom area, wires the open button
 * to device settings, and toggles the cover, tips, top and bottom views together from the item's
 * isNonePage flag.
 */
package com.tn.module.video.manager.item

import android.content.Context
import androidx.fragment.app.Fragment
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.show
import com.tn.module.video.util.ScreenSizeUtils
import com.tn.module.video.util.VideoAppUtils
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import adapter2.LayerBinder
import ad.model.FeedItem
import app.ui2.NetworkItemBinding
import app.ui2.UnavailableCoverBinding

/**
 * = =** 无网络图层管理器 *=**
 * 负责无网络状态下的界面管理，显示封面、提示文本和操作按钮。
 */
class NoNetLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<UnavailableCoverBinding> {

    private val TAG = "NoNetLayerManager"

    private var binding: UnavailableCoverBinding? = null

    /**
     * 更新无网络状态显示
     * 根据 isNonePage 决定是否显示无网络提示界面。
     * @param multiItem 视频数据模型
     */
    private fun updateNoNetState(multiItem: FeedItem) {
        // Items that are not NoNetItem leave all four views in whatever state this holder last
        // had.
        if (multiItem is FeedItem.NoNetItem) {
            if (multiItem.isNonePage) {
                binding?.cover?.show()
                binding?.tips?.show()
                binding?.topView?.show()
                binding?.bottomView?.show()
            } else {
                binding?.cover?.hide()
                binding?.tips?.hide()
                binding?.topView?.hide()
                binding?.bottomView?.hide()
            }
        }
    }

    /**
     * 创建图层绑定
     * @param holder 视频项ViewHolder
     * @return 无网络图层绑定实例
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): UnavailableCoverBinding? {
        // Only NetworkItemBinding holders carry this layer; others get null.
        if (holder.binding is NetworkItemBinding) {
            return holder.binding.layerNoNet
        }
        return null
    }

    /**
     * 更新图层内容
     * 设置底部视图高度、按钮点击事件，并更新网络状态显示。
     * @param context 上下文
     * @param holder 视频项ViewHolder
     * @param binding 无网络封面图层绑定实例
     * @param position 视频项位置
     * @param multiItem 视频数据模型
     * @param payload 载荷状态
     */
    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: UnavailableCoverBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // There is no payload check here, so every update reapplies the height, listener and
        // visibility. The bottom height uses integer division: a width of 1000 px gives 1000 / 12
        // = 83, times 5 = 415 px.
        this.binding = binding
        // 设置底部视图高度
        binding?.bottomView?.layoutParams?.height = ScreenSizeUtils.widthOrLoad() / 12 * 5
        // 设置按钮点击事件
        binding?.openButton?.setOnClickListener {
            // requireActivity throws if the fragment has been detached by the time the button is
            // tapped.
            VideoAppUtils.openDeviceSettings(fragment.requireActivity())
        }
        // 更新网络状态显示
        updateNoNetState(multiItem)
    }

    /**
     * 获取支持的图层ID列表
     * @return 包含ID 5的列表
     */
    override fun getLayerIds(): List<Int> = listOf(5)

    /**
     * ViewHolder回收回调
     * @param holder 被回收的ViewHolder
     */
    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        // nothing to do here
    }
}
