/*
 * Feeds a RecyclerView from a mutable list of FeedItem, appending new items only after dropping
 * those whose vid is already present, and builds a set of layer managers for each holder based on
 * view type. A full bind with no payload creates and adds layers to the holder, binds the fragment
 * lifecycle, then asks each matching layer to update itself. A payload bind only re-runs the
 * update and, for list operations, the bind step. Attach, detach and recycle callbacks pass
 * DataDispatcher objects to holder.removeLayers: handleData picks the entry type and addListener
 * acts on each entry. The nested ViewHolder forwards every player event both to its own layers and
 * to ContextCache entries for its view's context, some calls wrapped in runOnMainThread.
 */
package video.feed2

import ad.model.FeedItem
import logging.Logger2
import adapter2.LayerBinder
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ActionViewHolderFactory
import app.adapter.EmptyViewHolderFactory
import app.adapter.ErrorViewHolderFactory
import app.adapter.FooterViewHolderFactory
import app.adapter.HeaderViewHolderFactory
import app.adapter.ProgressViewHolderFactory
import app.adapter.SectionViewHolderFactory
import app.audio.AudioLayerManager
import app.lifecycle.observer.ListenerCallbacks
import androidx.viewbinding.ViewBinding
import com.snail.sdk.player.core.TnPlayerErrorCode
import com.snail.sdk.player.core.config.PlayerConfig
import com.tn.module.video.adapte.PayloadType
import com.tn.module.video.cache.HolderCache
import com.tn.module.video.cache.StringListCache
import com.tn.module.video.ext.addLayers
import com.tn.module.video.ext.bindLifecycle
import com.tn.module.video.ext.clearHolder
import com.tn.module.video.ext.getLayers
import com.tn.module.video.ext.removeLayers
import com.tn.module.video.ext.runOnMainThread
import com.tn.module.video.manager.item.AuthorInfoLayerManager
import com.tn.module.video.manager.item.BackLayerManager
import com.tn.module.video.manager.item.BottomCommentLayerManager
import com.tn.module.video.manager.item.NetworkTipLayerManager
import com.tn.module.video.manager.item.NoNetLayerManager
import com.tn.module.video.manager.item.RightMenuFollowManager
import com.tn.module.video.manager.item.RightMenuLayerManager
import com.tn.module.video.manager.item.RightMenuLikeManager
import com.tn.module.video.manager.item.StreamAdRepeatLayerManager
import com.tn.module.video.manager.item.StreamAdWebViewLayerManager
import com.tn.module.video.manager.item.VideoCoverItemBinder
import com.tn.module.video.manager.item.WebAdLayerManager
import com.tn.module.video.manager.item.image.ImageListLayerManager
import com.tn.module.video.manager.item.image.ImageSingleLayerManager
import com.tn.module.video.manager.item.video.PlayerControllerLayerManager
import com.tn.module.video.manager.item.video.VideoMultiPlayerLayerManager
import com.tn.module.video.manager.item.video.VideoSinglePlayerLayerManager
import com.tn.sdk.base.cache.ContextCache
import data.listen.DataDispatcher
import media.player.Player3
import player2.PlayerListener
import events.PlayerEventFilter
import videoad.layer.VideoAdLayerManager

/**
 * 视频信息流 RecyclerView 适配器
 *
 * 集成了以下核心功能：
 * 1. 数据管理：管理视频流列表数据，追加时按 vid 去重
 * 2. Layer 系统：通过不同的 Layer 实现不同的功能（播放器、评论等）
 * 3. 生命周期绑定：绑定和管理 Layer 的生命周期
 *
 * 视图类型 1 到 7 依次由 Header、Action、Progress、Empty、Error、Footer、Section 的 ViewHolderFactory 创建，
 * 其他类型使用 Header 的 ViewHolderFactory。
 */
open class VideoFeedAdapter(
    private val fragment: Fragment,
    private val pageId: String = "",
    ) :
    RecyclerView.Adapter<VideoFeedAdapter.ViewHolder>() {

    /**
     * 数据列表
     */
    val items = mutableListOf<FeedItem>()

    /**
     * 获取数据条目数量
     */
    fun getSize(): Int = items.size

    /**
     * 获取指定位置的数据
     */
    fun getItem(position: Int): FeedItem? {
        // Any index outside 0 until items.size, negative ones included, yields null instead of
        // throwing, unlike getItemViewType, which indexes items directly.
        return if (position !in items.indices) {
            null
        } else {
            items[position]
        }
    }

    /**
     * 获取数据列表
     */
    fun getDataList(): List<FeedItem> = items

    /**
     * 获取数据列表
     */
    protected fun getItemList(): List<FeedItem> = items

    /**
     * 绑定LayerManager
     *
     * @param holder 视图持有者
     * @param position 位置
     * @param viewType 视图类型
     */
    private fun bindLayerManager(holder: ViewHolder, position: Int, viewType: Int, payloadState: PayloadState? = null) {
        // Only layers whose getLayerIds() contains this viewType are updated, and a null id list
        // counts as no match because of the == true comparison. Each layer gets a fresh binding
        // from createLayerBinding plus items[position], so position must be a valid index into
        // items or the call throws. On full binds payloadState stays null.
        with(holder.getLayers().filter { it.getLayerIds()?.contains(viewType) == true }) {
            this.forEach { layer ->
                val context = fragment.requireContext()
                layer.updateLayer(context, holder, layer.createLayerBinding(holder),position, items[position], payloadState)
            }
        }
    }


    /**
     * Uses the same layer selection as bindLayerManager but calls bindLayer with a non-null
     * payload. onBindViewHolder calls it right after bindLayerManager for LIST_OPERATION payloads,
     * so matching layers see updateLayer without the payload first, then bindLayer with it.
     */
    private fun bindLayerForListOperation(holder: ViewHolder, position: Int, viewType: Int, payloadState: PayloadState) {
        with(holder.getLayers().filter { it.getLayerIds()?.contains(viewType) == true }) {
            this.forEach { layer ->
                val context = fragment.requireContext()
                layer.bindLayer(context, holder, layer.createLayerBinding(holder),position, items[position], payloadState)
            }
        }
    }

    /**
     * 过滤重复的项目（使用 HashSet 记录已有的 video id）
     *
     * @param itemList 需要过滤的项目列表
     * @return 过滤后的项目列表
     */
    private fun filterUniqueItems(itemList: List<FeedItem>): List<FeedItem> {
        // Seeded from the vids already in items, so duplicates are caught both against the current
        // list and within itemList itself. If a vid is null, null is stored as a key like any
        // other, so after one item with a null vid, later ones are dropped.
        val existingVids = HashSet<String?>()
        
        // 收集现有项目的 video id
        items.forEach { feedItem ->
            when (feedItem) {
                is FeedItem.VideoItem -> existingVids.add(feedItem.videoItemBean.vid)
                is FeedItem.ImageListItem -> existingVids.add(feedItem.videoItemBean.vid)
                else -> Unit
            }
        }
        
        // Keeps the order of itemList. Only ImageItem, StimulateItem, and VideoItem or
        // ImageListItem with an unseen vid end up here; any other FeedItem subtype is left out of
        // the result.
        val resultList = mutableListOf<FeedItem>()
        
        // 遍历新项目
        itemList.forEach { item ->
            when (item) {
                is FeedItem.ImageItem, is FeedItem.StimulateItem -> {
                    // 图片和广告不参与去重，直接添加

                    resultList.add(item)
                }

                is FeedItem.VideoItem -> {
                    // Example: items holds vids a and b, and itemList brings videos b, c, c. Vid b
                    // is already present, so it is recorded in StringListCache and dropped. The
                    // first c is added to the set and kept. The second c is then found in the set,
                    // recorded and dropped, so only one c is returned.
                    val vid = item.videoItemBean.vid
                    // 重复的 vid 记录到缓存中
                    if (existingVids.contains(vid) && !TextUtils.isEmpty(vid)) {
                        // The recording check runs before existingVids.add, because after add
                        // every vid would look present. An empty or null vid is never recorded,
                        // though it still passes through the add-based filter below.
                        StringListCache.getItems().add(vid)
                        Logger2.logger.log("MultiBaseAdapter","AdapterListCache.repetitiveVidList=${StringListCache.getItems()}")
                    }
                    // 视频去重：video id 未出现过时才添加

                    if (existingVids.add(vid)) {
                        resultList.add(item)
                    }
                }
                is FeedItem.ImageListItem -> {
                    // Follows the same rule as VideoItem and shares existingVids, so a video and
                    // an image list with equal vids count as duplicates of each other.
                    val vid = item.videoItemBean.vid
                    // 重复的 vid 记录到缓存中
                    if (existingVids.contains(vid) && !TextUtils.isEmpty(vid)) {
                        StringListCache.getItems().add(vid)
                        Logger2.logger.log("MultiBaseAdapter","AdapterListCache.repetitiveVidList=${StringListCache.getItems()}")
                    }
                    // 图文去重：video id 未出现过时才添加

                    if (existingVids.add(vid)) {
                        resultList.add(item)
                    }
                }
                else -> Unit
            }
        }
        
        // Holds only the new items to append; items itself is not changed here.
        return resultList
    }

    /**
     * 创建Layer绑定列表
     */
    @Suppress("UNCHECKED_CAST")
    private fun createLayers(holder: ViewHolder, viewType: Int): List<LayerBinder<ViewBinding>> {
        // Managers are built fresh on every call, each given the fragment and this holder. The
        // list keeps the order they are added in, and attachLayers then keeps only those whose ids
        // include the item's view type.
        return mutableListOf<LayerBinder<*>>().apply {
            // 这里将 LayerBinder<*> 转换为 LayerBinder<ViewBinding>（实际运行时类型擦除不影响功能）
            if (PlayerConfig.muted) {
                add(VideoSinglePlayerLayerManager(fragment, holder))
                add(VideoCoverItemBinder(fragment, holder))
            } else {
                add(VideoMultiPlayerLayerManager(fragment, holder))
            }
            // Every manager from here on is added whatever the muted flag says.
            add(PlayerControllerLayerManager(fragment, holder))
            add(NetworkTipLayerManager(fragment, holder))
            add(NoNetLayerManager(fragment, holder))
            add(ImageListLayerManager(fragment, holder))
            add(ImageSingleLayerManager(fragment, holder))
            add(AudioLayerManager(fragment, holder))
            add (RightMenuLayerManager(fragment, holder))
            add (RightMenuFollowManager (fragment, holder))
            add (RightMenuLikeManager (fragment, holder))
            add(AuthorInfoLayerManager(fragment, holder))
            add(VideoAdLayerManager(fragment, holder))

            add(BottomCommentLayerManager(fragment, holder))
            add(StreamAdRepeatLayerManager(fragment, holder))
            add(StreamAdWebViewLayerManager(fragment, holder))
            add(WebAdLayerManager(fragment, holder))
            add(BackLayerManager(fragment, holder))
        }.filterIsInstance<LayerBinder<ViewBinding>>()
    }

    /**
     * 添加数据到列表
     *
     * @param itemList 要添加的数据列表
     */
    fun appendItems(itemList: List<FeedItem>) {
        // Example: with 10 items and an itemList of 3, one of which repeats a known vid, two items
        // are appended and notifyItemRangeInserted(10, 2) is sent. When all new items are filtered
        // out, the call is still made, with a count of 0.
        val lastPos = items.size
        // 过滤重复项目，避免 UI 刷新导致重复 holder

        val filterItemList = filterUniqueItems(itemList)
        items.addAll(filterItemList)
        // The inserted range must match what was actually added to items, which is why the
        // filtered size is used and not itemList.size.
        notifyItemRangeInserted(lastPos, filterItemList.size)
    }

    /**
     * 设置数据列表
     *
     * @param itemList 要设置的数据列表
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(itemList: List<FeedItem>) {
        // Because items is cleared and the change notified before appendItems, filterUniqueItems
        // sees an empty list. Only duplicates inside itemList itself are removed, and the new
        // items are reported as a range inserted at 0.
        items.clear()
        notifyDataSetChanged()
        appendItems(itemList)
    }

    /**
     * 视图附加时的回调
     *
     * @param holder 视图持有者
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // handleData admits only ListenerCallbacks entries. For each entry addListener receives,
        // the current item is looked up by bindingAdapterPosition at that moment and passed along
        // with the holder.
        holder.removeLayers(object : DataDispatcher<ListenerCallbacks> {
            override fun handleData(data: Any): Boolean = data is ListenerCallbacks
            
            override fun addListener(listener: ListenerCallbacks) {
                val pos = holder.bindingAdapterPosition
                // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is not
                // bound to a position in this adapter, and a stale index can exceed the list. In
                // either case the listener is not notified.
                if (pos !in getItemList().indices) return
                val item = getItemList()[pos]
                
                listener.notifyListenerWithData(holder, item)
            }
        })
    }

    /**
     * 视图分离时的回调
     *
     * @param holder 视图持有者
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        // Detach needs no item, so ListenerCallbacks entries get notifyListener(holder) even when
        // the holder has no valid position.
        holder.removeLayers(object : DataDispatcher<ListenerCallbacks> {
            override fun handleData(data: Any): Boolean = data is ListenerCallbacks
            
            override fun addListener(listener: ListenerCallbacks) {
                listener.notifyListener(holder)
            }
        })
    }

    /**
     * 视图持有者
     *
     * 每个列表项的视图持有者，将播放器事件分发给 Layer 和 Context 缓存中的监听者
     *
     * @property binding 视图绑定对象（实现 ViewBinding）
     */
    open class ViewHolder(val binding: ViewBinding) :
        RecyclerView.ViewHolder(binding.root),
        PlayerListener,
        PlayerEventFilter {

        /**
         * Each player callback below follows one pattern: one DataDispatcher goes to
         * this.removeLayers for the holder's layers, and another goes to
         * ContextCache.dispatchEntries for the root view's context. In both, handleData matches
         * the listener interface. Here the layers go first and both calls run on the calling
         * thread.
         */
        override fun onVideoSizeChanged(player: Player3, width: Int, height: Int) {
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onVideoSizeChanged(player, width, height)
                }
            })
            // The context passed is the root view's, not the fragment's, since the holder keeps no
            // fragment reference.
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onVideoSizeChanged(player, width, height)
                }
            })
        }

        /**
         * Time updates match PlayerEventFilter rather than PlayerListener. Layers are called
         * directly, while context entries get the call wrapped in runOnMainThread.
         */
        override fun onTimeUpdate(
            position: Long,
            duration: Long,
            bufferedPosition: Long,
        ) {
            this.removeLayers(object : DataDispatcher<PlayerEventFilter> {
                override fun handleData(data: Any): Boolean = data is PlayerEventFilter
                
                override fun addListener(listener: PlayerEventFilter) {
                    listener.onTimeUpdate(position, duration, bufferedPosition)
                }
            })
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerEventFilter> {
                override fun handleData(data: Any): Boolean = data is PlayerEventFilter
                
                override fun addListener(listener: PlayerEventFilter) {
                    runOnMainThread {
                        listener.onTimeUpdate(position, duration, bufferedPosition)
                    }
                }
            })
        }

        /**
         * Both targets get onPrepared wrapped in runOnMainThread, and the context entries are
         * dispatched before the layers.
         */
        override fun onPrepared(player: Player3) {
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    runOnMainThread {
                        listener.onPrepared(player)
                    }
                }
            })
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    runOnMainThread {
                        listener.onPrepared(player)
                    }
                }
            })
        }

        /**
         * Context entries are called directly and first; layers receive onCompletion through
         * runOnMainThread.
         */
        override fun onCompletion(player: Player3) {
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onCompletion(player)
                }
            })
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    runOnMainThread {
                        listener.onCompletion(player)
                    }
                }
            })
        }

        /**
         * Nothing here uses runOnMainThread: layers, then context entries, are called on whatever
         * thread delivers onInfo, so these listeners must cope with that thread.
         */
        override fun onInfo(
            player: Player3,
            what: Int,
            extra: Int,
        ) {
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onInfo(player, what, extra)
                }
            })

            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onInfo(player, what, extra)
                }
            })
        }

        /**
         * The order is the reverse of onCompletion: layers first through runOnMainThread, then
         * context entries directly.
         */
        override fun onStop(player: Player3) {
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    runOnMainThread {
                        listener.onStop(player)
                    }
                }
            })

            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onStop(player)
                }
            })
        }

        /**
         * Layers first, then context entries, both called directly with the new speed.
         */
        override fun onSpeedChanged(player: Player3, speed: Float) {
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onSpeedChanged(player, speed)
                }
            })
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onSpeedChanged(player, speed)
                }
            })
        }

        /**
         * Context entries get the error code and message directly and first; layers get them
         * through runOnMainThread.
         */
        override fun onError(player: Player3, code: TnPlayerErrorCode, msg: String) {
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onError(player, code, msg)
                }
            })
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    runOnMainThread {
                        listener.onError(player, code, msg)
                    }
                }
            })
        }

        /**
         * Same split as onError: context entries directly, then layers through runOnMainThread.
         */
        override fun onPause2(player: Player3) {
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onPause2(player)
                }
            })
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    runOnMainThread {
                        listener.onPause2(player)
                    }
                }
            })
        }

        /**
         * Unlike onPause2, neither target is wrapped in runOnMainThread; context entries are
         * called before layers.
         */
        override fun onResume2(player: Player3) {
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onResume2(player)
                }
            })
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onResume2(player)
                }
            })
        }

        /**
         * status and msg are forwarded unchanged, with msg possibly null, to context entries and
         * then layers, both directly.
         */
        override fun onStatusChanged(player: Player3, status: Int, msg: String?) {
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onStatusChanged(player, status, msg)
                }
            })
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onStatusChanged(player, status, msg)
                }
            })
        }

        /**
         * Context entries only hear onRelease while player.isPrepared is true, and that flag is
         * read inside addListener once per entry. Layers get onRelease every time, through
         * runOnMainThread.
         */
        override fun onRelease(player: Player3) {
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    if(player.isPrepared) {
                        listener.onRelease(player)
                    }
                }
            })
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    runOnMainThread {
                        listener.onRelease(player)
                    }
                }
            })
        }

        /**
         * Gated the same way as onRelease: context entries are skipped when player.isPrepared is
         * false, while layers always receive onBufferingEnd through runOnMainThread.
         */
        override fun onBufferingEnd(player: Player3) {
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    if(player.isPrepared) {
                        listener.onBufferingEnd(player)
                    }
                }
            })
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    runOnMainThread {
                        listener.onBufferingEnd(player)
                    }
                }
            })
        }

        /**
         * Context entries are called directly, then layers through runOnMainThread.
         */
        override fun onStart(player: Player3) {
            ContextCache.dispatchEntries(binding.root.context, object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    listener.onStart(player)
                }
            })
            this.removeLayers(object : DataDispatcher<PlayerListener> {
                override fun handleData(data: Any): Boolean = data is PlayerListener
                
                override fun addListener(listener: PlayerListener) {
                    runOnMainThread {
                        listener.onStart(player)
                    }
                }
            })
        }
    }

    /**
     * 获取数据条目数量
     */
    override fun getItemCount(): Int = items.size

    /**
     * Indexes items directly, so position must lie in items.indices or an
     * IndexOutOfBoundsException is thrown. The returned viewType drives both the holder factory in
     * onCreateViewHolder and the choice of layers.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType

    /**
     * All binding goes through the payload overload below, which RecyclerView calls in place of
     * this one, so this body stays empty.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        Logger2.logger.log("MultiBaseAdapter","onBindViewHolder payloads: position=$position ,payloads=${payloads.size} holder=$holder")
        // The holder is registered with HolderCache on every bind, full or partial, under the
        // fragment's context (which may be null) and this position. onViewRecycled removes it
        // using the same context and the holder's bindingAdapterPosition.
        HolderCache.cacheHolder(fragment.context,position, holder)
        // 绑定数据到视图
        if (payloads.isEmpty()) {
            // Empty payloads mean a full bind: layers are created and added, the lifecycle is
            // bound, then matching layers update with a null payload state.
            val viewType = getItemViewType(position)
            attachLayers(holder, viewType)
            bindLayerManager(holder, position, viewType)
        } else {
            val viewType = getItemViewType(position)
            // Only the first payload is examined, even if RecyclerView merged several. A payload
            // that is not a PayloadState leaves the holder unbound for this pass.
            val payload = payloads[0]
            if (payload is PayloadState) {
                // A LIST_OPERATION payload first updates matching layers without the payload and
                // then binds them with it. Any other payload type goes to updateLayer directly.
                if(payload.type == PayloadType.LIST_OPERATION) {
                    bindLayerManager(holder, position, viewType)
                    bindLayerForListOperation(holder, position, viewType, payload)
                } else {
                    bindLayerManager(holder, position, viewType, payload)
                }
            }
        }
    }

    /**
     * 附加Layer
     *
     * @param holder 视图持有者
     * @param viewType 视图类型
     */
    protected fun attachLayers(holder : ViewHolder,viewType: Int){
        // 创建基础 Layer 绑定列表
        val position = holder.bindingAdapterPosition
        // The position comes from the holder rather than a parameter. When it is outside items,
        // the method returns without adding layers or binding the lifecycle.
        if (position !in items.indices) {
            return
        }
        val item = items[position]
        // createLayers receives the viewType argument, but the filter below keeps layers by the
        // item's own viewType. When called from onBindViewHolder these agree as long as
        // bindingAdapterPosition equals the bound position.
        val layers = createLayers(holder, viewType)
        holder.addLayers(layers.filter {
            it.getLayerIds()?.contains(item.viewType) == true
        }.toList())

        // 绑定生命周期观察者
        holder.bindLifecycle(fragment)
    }

    /**
     * 创建视图持有者
     *
     * 根据视图类型创建不同的 ViewHolder 实例
     *
     * @param parent 父容器
     * @param viewType 视图类型
     * @return 创建的视图持有者
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Logger2.logger.log("MultiBaseAdapter","onCreateViewHolder parent:$parent , viewType=$viewType")
        // Example: a viewType of 0 or 8 falls to the else branch and is built by the Header
        // factory, which still receives the raw viewType.
        val holder = when (viewType) {
            1 -> HeaderViewHolderFactory.createViewHolder(parent, viewType)
            2 -> ActionViewHolderFactory.createViewHolder(parent, viewType)
            3 -> ProgressViewHolderFactory.createViewHolder(parent, viewType)
            4 -> EmptyViewHolderFactory.createViewHolder(parent, viewType)
            5 -> ErrorViewHolderFactory.createViewHolder(parent, viewType)
            6 -> FooterViewHolderFactory.createViewHolder(parent, viewType)
            7 -> SectionViewHolderFactory.createViewHolder(parent, viewType)
            else-> HeaderViewHolderFactory.createViewHolder(parent, viewType)
        }
        return holder
    }

    /**
     * 视图回收时的回调
     *
     * @param holder 视图持有者
     */
    override fun onViewRecycled(holder: ViewHolder) {
        // super is called before the position check, so it runs even when the method returns
        // early.
        super.onViewRecycled(holder)
        Logger2.logger.log("MultiBaseAdapter","onViewRecycled holder=$holder")
        val position = holder.bindingAdapterPosition
        // A holder with no valid position, such as NO_POSITION (-1), returns here. Its HolderCache
        // entry, layer recycling and clearHolder are then all skipped.
        if (position !in items.indices) {
            return
        }
        val item = items[position]
        HolderCache.removeHolder(fragment.context, position)
        // Only LayerBinder entries whose ids include the recycled item's viewType get
        // onHolderRecycled, the same test attachLayers used when adding them.
        holder.removeLayers(object : DataDispatcher<LayerBinder<*>> {
            override fun handleData(data: Any): Boolean = data is LayerBinder<*> && 
                (data.getLayerIds()?.contains(item.viewType) == true)
            
            override fun addListener(listener: LayerBinder<*>) {
                listener.onHolderRecycled(holder)
            }
        })
        // clearHolder runs last, after the matching layers have been told about recycling.
        holder.clearHolder()
    }

    companion object
}
