package com.tn.module.video.manager.item

import android.content.Context
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.show
import com.tn.module.video.util.VideoSizeUtils
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import adapter2.LayerBinder
import app.lifecycle.observer.ListenerCallbacks
import media.player.Player3
import ad.model.FeedItem
import player2.PlayerListener
import app.ui2.ImageViewBinding
import app.ui2.VideoItemBinding

/**
 * 视频封面图层绑定器
 * 
 * 负责显示和管理视频的封面图，支持图片加载和播放状态切换。
 * 
 * ## 功能特性
 * - 视频封面图显示
 * - 播放状态切换（显示/隐藏封面）
 * - 视频尺寸适配
 * 
 * ## 架构设计
 * ```
 * VideoCoverItemBinder
 *     ↓
 * ImageViewBinding (图片显示组件)
 *     ↓
 * Glide (图片加载)
 * ```
 * 
 * @param fragment [Fragment] 宿主 Fragment
 * @param holder [VideoFeedAdapter.ViewHolder] 视频项 ViewHolder
 */
class VideoCoverItemBinder(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : LayerBinder<ImageViewBinding>,
    PlayerListener,
    ListenerCallbacks {

    /**
     * 图层绑定实例（封面图组件）
     */
    private var binding: ImageViewBinding? = null

    /**
     * 创建图层绑定
     * 
     * 从 holder 的 VideoItemBinding 中获取封面图层。
     * 
     * @param holder [VideoFeedAdapter.ViewHolder] 视频项 ViewHolder
     * @return [ImageViewBinding] 封面图组件，如果 holder 类型不匹配则返回 null
     */
    override fun createLayerBinding(holder: VideoFeedAdapter.ViewHolder): ImageViewBinding? {
        // Only a VideoItemBinding holder has a cover layer. For any other holder this returns
        // null, so binding stays null and the later show/hide calls do nothing.
        return if (holder.binding is VideoItemBinding) {
            holder.binding.layerCover
        } else null
    }

    /**
     * 更新图层内容
     * 
     * 设置视频封面图，并调整图片尺寸以适配视频比例。
     * 
     * @param context 上下文
     * @param holder [VideoFeedAdapter.ViewHolder] 视频项 ViewHolder
     * @param binding [ImageViewBinding] 封面图组件
     * @param position 视频项位置
     * @param multiItem [FeedItem] 视频数据模型
     * @param payload 载荷状态（可选）
     */
    override fun updateLayer(
        context: Context,
        holder: VideoFeedAdapter.ViewHolder,
        binding: ImageViewBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // Stored on every call, payload updates included, so onStop and notifyListener always act
        // on the views currently bound to this holder. Non-video items return before any sizing or
        // loading.
        this.binding = binding
        // Sizing and image loading run only on a full bind (null payload). Payload updates keep
        // the existing size and image.
        if (payload == null) {
            // 提取视频数据
            val videoItem = when (multiItem) {
                is FeedItem.VideoItem -> multiItem.videoItem
                else -> return
            }

            // 设置图片视图尺寸，适配视频比例
            try {
                binding?.image?.let {
                    // The view is sized from the video's own width and height, so the cover
                    // matches the video's proportions.
                    it.layoutParams = VideoSizeUtils.getVideoLayoutParams(
                        fragment.requireActivity(),
                        videoItem.width,
                        videoItem.heigh
                    )
                }
            } catch (e: Exception) {
                // The failure is only printed, so the image below still loads, keeping the view's
                // previous layout params.
                e.printStackTrace()
            }
            
            // 加载封面图
            binding?.image?.let {
                // 使用 Glide 加载封面图
                Glide.with(it)
                    .load(videoItem.popular_picture_url)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(it)
            }
        }
    }

    /**
     * 获取图层 ID 列表
     * 
     * @return 图层 ID 列表
     */
    override fun getLayerIds(): List<Int> = listOf(2)

    /**
     * 播放器回调
     * 
     * 隐藏封面图。
     * 
     * @param player [Player3] 播放器实例
     */
    override fun onStop(player: Player3) {
        // Once hidden here, the cover is shown again only by notifyListener.
        binding?.image?.hide()
    }

    /**
     * 通知监听器（带数据）
     * 
     * @param holder [VideoFeedAdapter.ViewHolder] 视频项 ViewHolder
     * @param multiItem [FeedItem] 视频数据模型
     */
    override fun notifyListenerWithData(
        holder: VideoFeedAdapter.ViewHolder?,
        multiItem: FeedItem
    ) {
        // nothing
    }

    /**
     * ViewHolder 回收回调
     * 
     * @param holder [VideoFeedAdapter.ViewHolder] 视频项 ViewHolder
     */
    override fun onHolderRecycled(holder: VideoFeedAdapter.ViewHolder) {
        // nothing
    }

    /**
     * 显示封面图
     * 
     * @param holder [VideoFeedAdapter.ViewHolder] 视频项 ViewHolder
     */
    override fun notifyListener(holder: VideoFeedAdapter.ViewHolder?) {
        binding?.image?.show()
    }

    companion object
}
