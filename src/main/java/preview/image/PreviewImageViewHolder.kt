/*
 * Shows one preview image in a list row, with a thumbnail, a full-size original, a white sizing
 * background, and spinner and failure overlays. bindItem first clears the overlays. It then draws
 * a readable local copy of the original if there is one. Otherwise it shows the thumbnail and,
 * when that fails or finishes, calls loadOriginImage, which draws a resolved file or downloads one
 * through OriginUriListener. Bit flags in state decide whether a download button shows and whether
 * loadImage fetches the original at once. The download callbacks compare boundOriginUri before
 * changing the overlays or picture, so a holder recycled to another item ignores results meant for
 * the earlier one.
 */
package preview.image

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import app.provider.ItemEventListener
import app.res5.DimenIds
import app.res5.DrawableRes2
import app.res5.ResId
import cache.image.ImageCache
import chat.viewholder.BaseItemViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talriza.chat.im.media.preview.PreviewInfo
import com.talriza.chat.im.model.util.OutlineOffsetProvider
import app.util2.AndroidUtils
import java.io.File

class PreviewImageViewHolder(
    itemView: View, itemClickListener: ItemEventListener<PreviewInfo>?
) : BaseItemViewHolder<PreviewInfo>(itemView, itemClickListener) {
    private val chatImage: ImageView = itemView.findViewById(ResId.im_chat_image)
    /**
     * White box that applyImageSize sizes to the image's scaled dimensions; it is hidden once real
     * content is drawn.
     */
    private val chatImageBgWhite: ImageView = itemView.findViewById(ResId.im_chat_image_bg_white)
    /**
     * Download button, shown only when state has bit 4 set.
     */
    private val downStatus: ImageView = itemView.findViewById(ResId.preview_down_status)
    private val loadingBar: ProgressBar = itemView.findViewById(ResId.im_preview_loading)
    private val loadingBg: View = itemView.findViewById(ResId.im_preview_loading_bg)
    /**
     * Failure overlay; its visibility also decides which view onImageClick reports.
     */
    private val loadingFailed: View = itemView.findViewById(ResId.im_loading_failed)
    /**
     * Origin URI of the item last bound; posted callbacks compare their own URI with it so they
     * can drop results meant for an earlier item.
     */
    private var boundOriginUri: Uri? = null

    /**
     * Clips the loading background to the outline from OutlineOffsetProvider, built from the
     * im_chat_image_radius dimension.
     */
    init {
        loadingBg.outlineProvider = OutlineOffsetProvider(
            loadingBg.resources.getDimensionPixelOffset(DimenIds.im_chat_image_radius).toFloat()
        )
        loadingBg.clipToOutline = true
    }

    /**
     * Reports the failure overlay as the clicked view while it is visible, otherwise the image, so
     * the listener can tell a tap on a failed load from a normal tap.
     */
    private fun onImageClick(cursor: Int, data: PreviewInfo?, view: View) {
        if (loadingFailed.visibility == View.VISIBLE) {
            itemClickListener?.onItemClick(loadingFailed, cursor, data)
        } else {
            itemClickListener?.onItemClick(chatImage, cursor, data)
        }
    }

    /**
     * Forwards download-button taps only while the spinner is hidden, so taps during a load are
     * ignored.
     */
    private fun onDownClick(cursor: Int, data: PreviewInfo?, view: View) {
        if (loadingBar.visibility == View.GONE) {
            itemClickListener?.onItemClick(view, cursor, data)
        }
    }

    /**
     * Fetches the original as a file for items with state bit 8, records it in ImageCache, draws
     * it and reports completion through onItemClick with the spinner as the view.
     */
    private fun loadImage(data: PreviewInfo?, cursor: Int) {
        if (chatImage.context == null) return
        val originUri = data?.originUri ?: return
        // The spinner appears only for remote URIs with no cached copy; file and content URIs and
        // cached remote ones start without it.
        if (ImageCache.findCachedFile(originUri) == null 
            && originUri.scheme != "file" && originUri.scheme != "content") {
            showLoading()
        }
        ImageCache.displayPath(originUri.toString(), chatImage,
            object : RequestListener<File> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<File>?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (chatImage.context != null) {
                        // The UI work is posted to the view, and the bound check skips the
                        // overlays for a holder now showing another item.
                        chatImage.post {
                            if (boundOriginUri != originUri) return@post
                            hideLoading()
                            showFailed()
                        }
                    }
                    // Returning false leaves Glide's own failure handling for the target in place.
                    return false
                }

                override fun onResourceReady(
                    resource: File?,
                    model: Any?,
                    target: Target<File>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (chatImage.context == null) return false
                    if (resource == null) return false
                    // Records the downloaded file against the origin URI string before the UI is
                    // updated.
                    ImageCache.cacheRemoteImage(null,
                        originUri.toString(),
                        resource)
                    chatImage.post {
                        // A holder rebound to another item meanwhile keeps that item's picture
                        // and spinner; the finished load is still reported for this one.
                        val bound = boundOriginUri == originUri
                        if (bound) hideLoading()
                        // Stops before calling Glide when the hosting activity is gone, since
                        // Glide rejects requests for a destroyed activity.
                        if (AndroidUtils.isActivityDestroyed(chatImage.context))
                            return@post
                        if (bound) Glide.with(chatImage).load(resource).into(chatImage)
                        // For a bound holder, hideLoading has just run, so the spinner is gone and
                        // the completion is reported unless the activity was destroyed.
                        if (!bound || loadingBar.visibility == View.GONE) {
                            itemClickListener?.onItemClick(loadingBar, cursor, data)
                        }
                    }
                    return false
                }
            })
    }

    private fun hideBackground() {
        if (chatImageBgWhite.visibility != View.GONE) {
            chatImageBgWhite.visibility = View.GONE
        }
    }

    private fun hideLoading() {
        loadingBar.visibility = View.GONE
        loadingBg.visibility = View.GONE
    }

    /**
     * Unlike hideLoading, this leaves the spinner alone and clears the failure overlay.
     */
    private fun hideLoadingBgAndFailed() {
        loadingBg.visibility = View.GONE
        loadingFailed.visibility = View.GONE
    }

    /**
     * Shows the full-size original. resetOnLoad is true when it comes from a thumbnail failure,
     * and then the overlays are also settled; false only swaps the picture after a good thumbnail.
     */
    private fun loadOriginImage(data: PreviewInfo?, resetOnLoad: Boolean) {
        if (chatImage.context == null) return
        val originUri = data?.originUri ?: return
        // File and content URIs are looked up by path, other URIs by their full string; null means
        // there is no local copy.
        val originPath = ImageCache.resolveFile(null,
            if ((originUri.scheme == "file" || originUri.scheme == "content"))
            originUri.path else originUri.toString())
        if (AndroidUtils.isActivityDestroyed(chatImage.context)) return
        if (originPath != null) {
            if (resetOnLoad) {
                // Clears the spinner, the overlays and the white background once a local copy is
                // drawn.
                chatImage.post {
                    onOriginLoaded()
                }
            }
            Glide.with(chatImage).load(originPath).into(chatImage)
        } else {
            // With no local copy, the spinner stays up while the original downloads, and
            // OriginUriListener then settles the overlays.
            if (resetOnLoad) {
                chatImage.post {
                    onOriginLoadFailed()
                }
            }
            // submit() downloads to a File without a view target; OriginUriListener caches it and
            // draws it if the holder still shows this URI.
            Glide.with(chatImage)
                .asFile()
                .load(originUri)
                .listener(OriginUriListener(resetOnLoad, this, originUri)).submit()
        }
    }

    private fun onOriginLoaded() {
        hideLoading()
        hideLoadingBgAndFailed()
        hideBackground()
    }

    /**
     * Hides the failure overlay, then shows the spinner and its background again.
     */
    private fun onOriginLoadFailed() {
        hideLoadingBgAndFailed()
        showLoading()
    }


    /**
     * Sizes the white background to fit the screen while keeping the aspect ratio, and returns
     * false for a zero dimension. With a 1080x1920 screen, 2000x1000 becomes 1080x540. 1000x1100
     * first becomes 1745x1920, which is too wide, so it is refitted to 1080x1188.
     */
    private fun applyImageSize(width: Int, height: Int): Boolean {
        if (width == 0 || height == 0) {
            return false
        }
        chatImageBgWhite.setBackgroundColor(Color.WHITE)
        var realWidth = width
        var realHeight = height
        val screenWidth = AndroidUtils.getScreenWidth(chatImageBgWhite.context)
        val screenHeight = AndroidUtils.getScreenHeight(chatImageBgWhite.context)
        // A square image becomes screenWidth on each side, whatever the screen height.
        if (realWidth == realHeight) {
            realHeight = screenWidth
            realWidth = screenWidth
        } else if (realWidth > realHeight) {
            realHeight = realHeight * screenWidth / realWidth
            realWidth = screenWidth
            // A landscape image that is fitted to the width but overflows the height is refitted
            // to the height, using the original dimensions.
            if (realHeight > screenHeight) {
                realWidth = width * screenHeight / height
                realHeight = screenHeight
            }
        } else if (realWidth < realHeight) {
            realWidth = realWidth * screenHeight / realHeight
            realHeight = screenHeight
            if (realWidth > screenWidth) {
                realHeight = height * screenWidth / width
                realWidth = screenWidth
            }
        }
        val layoutParams = chatImageBgWhite.layoutParams
        layoutParams.width = realWidth
        layoutParams.height = realHeight
        chatImageBgWhite.layoutParams = layoutParams
        return true
    }

    private fun showLoading() {
        loadingBar.visibility = View.VISIBLE
        loadingBg.visibility = View.VISIBLE
    }

    private fun showFailed() {
        loadingBg.visibility = View.VISIBLE
        loadingFailed.visibility = View.VISIBLE
    }

    /**
     * True only when every bit of expectValue is set: state 12 passes for 4 and for 8, state 2
     * fails for 4, and null fails.
     */
    private fun hasState(value: Int?, expectValue: Int): Boolean {
        return value != null && (value and expectValue) == expectValue
    }

    /**
     * Rebinding records the new origin URI and clears all overlays first, so state left from a
     * previous item does not show.
     */
    override fun bindItem(item: PreviewInfo?, cursor: Int) {
        super.bindItem(item, cursor)
        boundOriginUri = item?.originUri
        hideLoading()
        hideLoadingBgAndFailed()

        // The listener's onItemChildClick result decides whether the image is clickable; with no
        // listener it is not.
        chatImage.isClickable = itemClickListener?.onItemChildClick(chatImage, cursor, item)
            ?: false
        if (chatImage.isClickable) {
            chatImage.setOnClickListener { v ->
                onImageClick(cursor, item, v)
            }
        }
        // Both dimensions must be positive before the background is sized; otherwise it is hidden.
        if (item?.width != null &&
            item.width!! > 0 && (item.height ?: 0) > 0
        ) {
            if (applyImageSize(item.width!!, item.height!!)) {
                chatImageBgWhite.visibility = View.VISIBLE
            } else {
                hideBackground()
            }
        } else {
            hideBackground()
        }

        var loadFlag = false
        // A readable local original is drawn directly and skips the thumbnail path entirely.
        item?.originUri?.let { uri ->
            val file = ImageCache.resolveFile(null, if ((uri.scheme == "file" || uri.scheme == "content")) uri.path else uri.toString())
            if (file != null && file.exists() && file.canRead()) {
                loadFlag = true
                Glide.with(chatImage).load(file).into(chatImage)
                hideBackground()
            }
        }

        // Otherwise the thumbnail uri is shown, with the spinner only for uncached remote URIs.
        if (!loadFlag && item != null) {
            item.uri?.let { uri ->

                if (ImageCache.findCachedFile(uri) == null &&
                    uri.scheme != "file" && uri.scheme != "content") {
                    showLoading()
                }

                ImageCache.displayUri(uri, chatImage,
                    object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (chatImage.context != null) {
                                // When the thumbnail fails, the original is loaded with
                                // resetOnLoad so the overlays get settled.
                                chatImage.post {
                                    loadOriginImage(item, true)
                                }
                                return false
                            }
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (chatImage.context != null) {
                                // When the thumbnail is shown, the spinner and background are
                                // cleared, and the original replaces the thumbnail unless state
                                // bit 4 is set, the same case that shows the download button.
                                chatImage.post {
                                    hideLoading()
                                    hideBackground()
                                    if (!hasState(item.state, 4)) {
                                        loadOriginImage(item, false)
                                    }
                                }
                            }
                            return false
                        }
                    })
            }
        }

        // Bit 4 shows the download button; otherwise the button is hidden and made unclickable.
        if (hasState(item?.state, 4)) {
            downStatus.visibility = View.VISIBLE
            downStatus.setOnClickListener { view ->
                onDownClick(cursor, item, view)
            }
            downStatus.setImageResource(
                DrawableRes2.im_preview_down_icon
            )
        } else {
            downStatus.isClickable = false
            downStatus.visibility = View.GONE
        }

        // Bit 8 starts fetching the original straight away.
        if (hasState(item?.state, 8)) {
            loadImage(item, cursor)
        }
    }

    /**
     * Completes an original download started by loadOriginImage and keeps the URI it was made for,
     * so the posted steps can tell whether the holder was rebound.
     */
    class OriginUriListener(
        private val resetOnLoad: Boolean,
        private val holder: PreviewImageViewHolder,
        private val uri: Uri
        ) : RequestListener<File> {

        /**
         * Marks the load as failed only if the holder still shows this URI.
         */
        private fun onFailedPost(holder: PreviewImageViewHolder) {
            if (holder.boundOriginUri != uri) return
            holder.hideLoading()
            holder.showFailed()
        }

        private fun onLoadedPost(
            resetOnLoad: Boolean,
            holder: PreviewImageViewHolder,
            resource: File?
        ) {
            if (holder.boundOriginUri != uri) return
            // Only a load that follows a thumbnail failure clears the spinner and background;
            // after a good thumbnail they were already hidden.
            if (resetOnLoad) {
                holder.hideLoading()
                holder.hideBackground()
            }
            if (AndroidUtils.isActivityDestroyed(holder.chatImage.context)) return
            Glide.with(holder.chatImage).load(resource).into(holder.chatImage)
        }

        override fun onResourceReady(
            resource: File?,
            model: Any?,
            target: Target<File>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            if (holder.chatImage.context != null) {
                // A null file skips both caching and drawing.
                if (resource == null) return false
                ImageCache.cacheRemoteImage(null,uri.toString(), resource)
                holder.chatImage.post {
                    onLoadedPost(resetOnLoad, holder,
                        resource)
                }
            }
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<File>?,
            isFirstResource: Boolean
        ): Boolean {
            // After a good thumbnail, a failed original is ignored and the thumbnail stays; only
            // the fallback path shows the failure overlay.
            if (resetOnLoad) {
                if (holder.chatImage.context != null) {
                    holder.chatImage.post {
                        onFailedPost(holder)
                    }
                }
            }
            return false
        }
    }
}
