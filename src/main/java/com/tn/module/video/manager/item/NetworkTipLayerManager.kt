/*
 * Shows a tip bar over a video item while the device is offline, and hides it again on network
 * callbacks. createLayerBinding takes the network layer from a VideoItemBinding holder.
 * updateLayer stores that binding, fills in the bar on full binds and sets its first visibility.
 * After that, onDisconnected and onNetworkTypeChanged toggle the same stored binding, so they only
 * have an effect once updateLayer has run.
 */
package com.tn.module.video.manager.item

import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SizeUtils
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.show
import com.tn.module.video.util.ScreenSizeUtils
import com.tn.module.video.util.VideoAppUtils
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import adapter2.LayerBinder
import logging.Logger2
import ad.model.FeedItem
import app.network.listener.NetworkStatusListener
import res.R
import app.ui2.NetworkTipBinding
import app.ui2.VideoItemBinding

/**
 * = =** 网络提示图层管理器 *=**
 * 负责网络状态监听与提示显示，监听网络连接状态并在网络断开时显示提示条，网络恢复时自动隐藏。
 */
class NetworkTipLayerManager(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<NetworkTipBinding>, NetworkStatusListener {

    private val TAG = "NetworkTipLayerManager"

    /**
     * The binding from the latest updateLayer call. It stays null before the first bind, or when
     * the holder has no network layer, and then every visibility change does nothing.
     */
    private var binding: NetworkTipBinding? = null

    /**
     * 更新提示条可见性
     * @param isVisible 是否显示
     */
    private fun setTipVisible(isVisible: Boolean) {
        if (isVisible) binding?.tipBar?.show() else binding?.tipBar?.hide()
    }

    /**
     * 网络断开回调
     */
    override fun onDisconnected() {
        Logger2.log(TAG, "onDisconnected")
        setTipVisible(true)
    }


    /**
     * 创建图层绑定
     * @param holder 视频项ViewHolder
     * @return 网络提示图层绑定实例
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): NetworkTipBinding? {
        // Only VideoItemBinding holders carry the network layer; any other holder type gets null.
        if (holder.binding is VideoItemBinding) {
            return holder.binding.layerNetwork
        }
        return null
    }

    /**
     * 更新图层内容
     * 设置提示文本、右侧操作按钮，并根据当前网络状态设置初始可见性。
     * @param context 上下文
     * @param holder 视频项ViewHolder
     * @param binding 网络提示图层绑定实例
     * @param position 视频项位置
     * @param multiItem 视频数据模型
     * @param payload 载荷状态
     */
    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: NetworkTipBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // Stored before the payload check so the listener callbacks act on this holder's view even
        // when the bind is a partial payload update.
        this.binding = binding
        // A non-null payload means a partial update: the text, button, margin and visibility are
        // then left as the last full bind set them.
        if (payload == null) {
            // 设置提示文本
            binding?.tipBar?.setTip(fragment.getString(R.string.video_network_disconnected_tip))
            // 设置右侧操作按钮
            binding?.tipBar?.setRightActionText(fragment.getString(R.string.video_turn_on))
            // requireActivity throws if the fragment is no longer attached when the button is
            // tapped.
            binding?.tipBar?.setRightActionListener {
                VideoAppUtils.openDeviceSettings(fragment.requireActivity())
            }
            // 设置提示条顶部边距
            (binding?.tipBar?.layoutParams as? (FrameLayout.LayoutParams))?.topMargin =
                ScreenSizeUtils.statusBarOrLoad() + SizeUtils.dp2px(42.0f)
            // 根据网络状态设置初始可见性
            if (!NetworkUtils.isConnected()) {
                // Visibility follows NetworkUtils.isConnected() at bind time. After that, only the callbacks
                // change it.
                setTipVisible(true)
            } else {
                setTipVisible(false)
            }
        }
    }

    /**
     * 网络已连接回调
     */
    override fun onNetworkTypeChanged(networkType: NetworkUtils.NetworkType?) {
        // Any network type change, including a null type, hides the bar.
        Logger2.log(TAG, "onConnected")
        setTipVisible(false)
    }

    /**
     * 获取支持的图层ID列表
     * @return 包含ID 2的列表
     */
    override fun getLayerIds(): List<Int> = listOf(2)

    /**
     * ViewHolder回收回调
     * @param holder 被回收的ViewHolder
     */
    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        // nothing to do here
    }
}
