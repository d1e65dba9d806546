/*
 * Binds an image chat message into a list row: it works out the image size, places the bubble left
 * or right by message direction, picks which of two image views shows it, and loads the pixels
 * with Glide. bindItem drives the flow: fillImageSize fills in missing dimensions, setBlueMode
 * sets visibility, and then loadUri or loadImage start the requests. Full-size images are fetched
 * as files, stored through ImageCache, and drawn later from that cache. Holders are recycled, so
 * every delayed draw first checks that boundMsgId still matches the message it was started for.
 * The refreshing flag and the visibility of preloadProgress are shared with the click handler,
 * which uses them to decide which view a tap is reported as.
 */
package chat.viewholder

import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.provider.ItemEventListener
import app.res5.ColorRes
import app.res5.DimenIds
import app.res5.DrawableRes
import app.res5.DrawableRes2
import app.res5.ResId
import app.transform.BlurTransformation
import cache.image.ImageCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talriza.chat.im.model.message.IMMessage
import com.talriza.chat.im.model.message.body.IMImageMessageBody
import com.talriza.chat.im.model.message.body.IMMessageBody
import com.talriza.chat.im.model.user.IMChatInfo
import com.talriza.chat.im.model.util.ChatUtils
import com.talriza.chat.im.model.util.OutlineOffsetProvider
import com.talriza.chat.im.view.IMProgressWidget
import app.util2.AndroidUtils
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class ChatImageViewHolder(
    itemView: View,
    itemClickListener: ItemEventListener<IMMessage>?,
    userInfo: IMChatInfo?
) : ChatMessageViewHolder(itemView, itemClickListener, userInfo) {

    private val chatImage: ImageView = itemView.findViewById(ResId.im_chat_image)
    /**
     * Second image view, shown instead of chatImage when setBlueMode(true) is called. Every load
     * into it in this class applies BlurTransformation(18, 5).
     */
    private val chatImageBlue: ImageView = itemView.findViewById(ResId.im_chat_image_blue)
    /**
     * A single progress bar serves as both the loading indicator and the retry indicator.
     * showLoadingIndicator and showRefreshIndicator swap its indeterminate drawable.
     */
    private val preloadProgress: ProgressBar =
        itemView.findViewById(ResId.im_chat_preload_progress)
    private val previewTipText: TextView = itemView.findViewById(ResId.im_preview_tip_txt)
    private val previewTipButton: TextView = itemView.findViewById(ResId.im_preview_tip_button)
    private val previewShadow: View = itemView.findViewById(ResId.im_preview_shadow)
    private val imageBgView: View = itemView.findViewById(ResId.im_chat_image_bg)
    private val progressWidget: IMProgressWidget? = itemView.findViewById(ResId.im_progress_widget)

    /**
     * True only while the retry drawable is showing. The chatImage click handler forwards a tap as
     * a preloadProgress click only when this is true. bindItem and showLoadingIndicator reset it
     * to false.
     */
    private var refreshing = false

    /** Id of the message this holder is currently bound to. */
    private var boundMsgId: String? = null

    /**
     * Each view gets a rounded outline, and clipToOutline makes its drawing clip to that shape; an
     * outline alone would only shape the shadow. The three image and shadow views share
     * im_chat_image_radius, while the background uses its own im_chat_image_radius_bg.
     */
    init {
        chatImage.outlineProvider = OutlineOffsetProvider(
            chatImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_radius).toFloat()
        )
        chatImage.clipToOutline = true
        chatImageBlue.outlineProvider = OutlineOffsetProvider(
            chatImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_radius).toFloat()
        )
        chatImageBlue.clipToOutline = true
        previewShadow.outlineProvider = OutlineOffsetProvider(
            chatImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_radius).toFloat()
        )
        previewShadow.clipToOutline = true
        imageBgView.outlineProvider = OutlineOffsetProvider(
            chatImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_radius_bg).toFloat()
        )
        imageBgView.clipToOutline = true
    }

    /**
     * Fills extImageWidth and extImageHeight from the local file when the body has no usable size.
     * It returns early when the body already has two non-zero dimensions, and it reads the file
     * only if either ext value is still zero. Exceptions are printed and swallowed, so the ext
     * values stay as they were.
     */
    private fun fillImageSize(msg: IMMessage, body: IMImageMessageBody) {
        if ((body.width ?: 0) != 0 && (body.height ?: 0) != 0) {
            return
        }
        if ((msg.extImageWidth == 0 || msg.extImageHeight == 0)) {
            try {
                val option = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
                // allocates no bitmap.
                option.inJustDecodeBounds = true
                val imageFile = body.imageLocalUri
                if (imageFile != null) {
                    val path = imageFile.path
                    if (path != null) {
                        val file = File(path)
                        if (file.exists()) {
                            // rotation in degrees
                            val rotation =
                                ChatUtils.getExifRotation(path)
                            BitmapFactory.decodeFile(
                                file.absolutePath,
                                option
                            )
                            // An EXIF rotation of 90 or 270 swaps the axes. For example, a
                            // 4000x3000 file rotated 90 stores width 3000 and height 4000. Any
                            // other rotation value matches no branch and leaves the ext sizes
                            // untouched.
                            when (rotation) {
                                90,
                                270 -> {
                                    // 高宽反向
                                    msg.extImageWidth = option.outHeight
                                    msg.extImageHeight = option.outWidth
                                }
                                0,
                                180 -> {
                                    // 高宽正向
                                    msg.extImageWidth = option.outWidth
                                    msg.extImageHeight = option.outHeight
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Loads imageUrl into chatImageBlue when needBlue is true, or into target otherwise. Each
     * branch first tries a file already held by ImageCache. If there is none, a full image
     * (thumbnail false) is downloaded as a File with submit(), so nothing is drawn by that
     * request. Its listener caches the file and redraws from the cache later. A thumbnail is
     * instead loaded straight into the view, with a listener that hides the progress bar.
     */
    private fun loadImage(
        imageUrl: String?,
        messageId: String?,
        target: ImageView,
        needBlue: Boolean,
        thumbnail: Boolean
    ) {
        // Glide.with refuses to start a load for a destroyed activity, so every request is skipped
        // once either view's activity is gone.
        if (chatImageBlue.context == null || AndroidUtils.isActivityDestroyed(chatImageBlue.context)) {
            return
        }
        if (AndroidUtils.isActivityDestroyed(target.context)) {
            return
        }

        (chatImageBlue.context as? FragmentActivity)?.let {
            if (it.isDestroyed) {
                return
            }
        }
        if (needBlue) {
            // A cache hit draws at once and skips the network path entirely.
            val cachedFile = ImageCache.resolveFile(messageId, imageUrl)
            if (cachedFile != null) {
                Glide.with(chatImageBlue)
                    .load(cachedFile)
                    .placeholder(ColorRes.color_default_6)
                    .transform(BlurTransformation(18, 5))
                    .error(ColorRes.im_receiver_bg_color)
                    .into(chatImageBlue)
                return
            }

            if (!thumbnail) {
                Glide.with(chatImageBlue)
                    .asFile()
                    .load(imageUrl)
                    .optionalTransform(BlurTransformation(18, 5))
                    .listener(object : RequestListener<File> {
                        // Looks the file up again in ImageCache instead of using the downloaded
                        // resource. Any exception from starting the request is swallowed, for
                        // example when the activity has died before the posted block runs.
                        private fun showCachedBlue(messageId: String?, imageUrl: String?, self: ChatImageViewHolder) {
                            val file = ImageCache.resolveFile(messageId, imageUrl)
                            if (file != null) {
                                try {
                                    Glide.with(self.chatImageBlue)
                                        .load(file)
                                        .placeholder(ColorRes.color_default_6)
                                        .error(ColorRes.im_receiver_bg_color)
                                        .transform(BlurTransformation(18, 5))
                                        .into(self.chatImageBlue)
                                } catch (ignore: Exception) {
                                }
                            }
                        }

                        override fun onResourceReady(
                            resource: File?,
                            model: Any?,
                            target: Target<File>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning true marks the callback as handled, so the future target
                            // gets no result of its own. The drawing happens only through the
                            // cache lookup below.
                            if (resource != null) {
                                if (chatImageBlue.context == null) {
                                    return true
                                }
                                ImageCache.cacheRemoteImage(messageId, imageUrl, resource)
                                val self = this@ChatImageViewHolder
                                // The draw is deferred with post, and the boundMsgId check drops
                                // it if this holder was rebound to another message in the
                                // meantime.
                                chatImageBlue.post {
                                    if (self.boundMsgId == messageId) {
                                        showCachedBlue(messageId, imageUrl, self)
                                    }
                                }
                            }
                            return true
                        }

                        // A failed full-image download is swallowed, so whatever the thumbnail
                        // load already drew stays on screen.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<File>?,
                            isFirstResource: Boolean
                        ): Boolean = true
                    })
                    .submit()
            } else {
                if (!needBlue && thumbnail) {
                    showLoadingIndicator()
                }
                // The thumbnail goes straight into chatImageBlue. ProgressHideListener hides the
                // progress bar when the thumbnail arrives.
                Glide.with(chatImageBlue)
                    .load(imageUrl)
                    .placeholder(ColorRes.color_default_6)
                    .transform(BlurTransformation(18, 5))
                    .error(ColorRes.im_receiver_bg_color)
                    .listener(ProgressHideListener(needBlue, thumbnail, this, messageId, imageUrl))
                    .into(chatImageBlue)
            }
        } else {
            // Same order as the branch above, but it draws into target without a transformation.
            val cachedFile = ImageCache.resolveFile(messageId, imageUrl)
            if (cachedFile != null) {
                Glide.with(target)
                    .load(cachedFile)
                    .placeholder(ColorRes.color_default_6)
                    .error(ColorRes.im_receiver_bg_color)
                    .into(target)
                return
            }

            // The full image is fetched as a file. CacheImageListener stores it and redraws target
            // from the cache if the holder is still bound to messageId.
            if (!thumbnail) {
                Glide.with(target)
                    .asFile()
                    .load(imageUrl)
                    .listener(CacheImageListener(target, messageId, imageUrl, this))
                    .submit()
            } else {
                // On this path the condition holds whenever thumbnail is true, so a loading
                // spinner is shown. ProgressHideRetryListener later hides it, or swaps it for the
                // retry drawable.
                if (!needBlue && thumbnail) {
                    showLoadingIndicator()
                }
                Glide.with(target)
                    .load(imageUrl)
                    .placeholder(ColorRes.color_default_6)
                    .error(ColorRes.im_receiver_bg_color)
                    .listener(ProgressHideRetryListener(needBlue, thumbnail, this, messageId, imageUrl))
                    .into(target)
            }
        }
    }

    /**
     * Switches between the two image views and the preview overlay. In blue mode chatImage becomes
     * INVISIBLE rather than GONE, so it keeps taking layout space with the size bindItem gave it.
     * previewTipText is left alone in blue mode and keeps the visibility bindItem chose; outside
     * blue mode it is hidden.
     */
    private fun setBlueMode(needBlue: Boolean) {
        if (needBlue) {
            previewTipButton.visibility = View.VISIBLE
            previewShadow.visibility = View.VISIBLE

            previewShadow.setBackgroundColor(
                ContextCompat.getColor(
                    previewShadow.context,
                    ColorRes.black_20_p
                )
            )
            imageBgView.visibility = View.GONE
            chatImage.visibility = View.INVISIBLE
            chatImageBlue.visibility = View.VISIBLE
        } else {
            previewTipButton.visibility = View.GONE
            previewShadow.visibility = View.GONE
            previewTipText.visibility = View.GONE
            imageBgView.visibility = View.VISIBLE
            chatImage.visibility = View.VISIBLE
            chatImageBlue.visibility = View.GONE
        }
    }

    /**
     * Loads a local URI, such as a thumbnail or original file, into chatImageBlue when needBlur is
     * true, or into image otherwise. The optional listener is attached in either case. The
     * destroyed-activity guards match those in loadImage.
     */
    private fun loadUri(
        imageUri: Uri?,
        image: ImageView,
        needBlur: Boolean,
        listener: RequestListener<Drawable>?
    ) {
        if (chatImageBlue.context == null || AndroidUtils.isActivityDestroyed(chatImageBlue.context)) {
            return
        }
        if (AndroidUtils.isActivityDestroyed(image.context)) {
            return
        }

        (chatImageBlue.context as? FragmentActivity)?.let {
            if (it.isDestroyed) {
                return
            }
        }

        if (needBlur) {
            Glide.with(chatImageBlue)
                .load(imageUri)
                .placeholder(ColorRes.color_default_6)
                .transform(BlurTransformation(18, 5))
                .error(ColorRes.im_receiver_bg_color)
                .addListener(listener)
                .into(chatImageBlue)
        } else {
            Glide.with(image)
                .load(imageUri)
                .placeholder(ColorRes.color_default_6)
                .error(ColorRes.im_receiver_bg_color)
                .addListener(listener)
                .into(image)
        }
    }

    /**
     * Shows the retry drawable, scaled to a square of im_chat_progress_wh pixels. It sets
     * refreshing so that taps on chatImage are reported as taps on preloadProgress.
     */
    private fun showRefreshIndicator() {
        preloadProgress.visibility = View.VISIBLE
        refreshing = true
        val drawable = ContextCompat.getDrawable(
            preloadProgress.context,
            DrawableRes2.im_refresh_arraw_gray
        )
        if (drawable != null) {
            val wh = preloadProgress.resources.getDimensionPixelOffset(DimenIds.im_chat_progress_wh)
            drawable.setBounds(0, 0, wh, wh)
            preloadProgress.setIndeterminateDrawableTiled(drawable)
        }
    }

    /**
     * Shows the loading drawable at the same square size and clears refreshing, so taps on the
     * image are ignored while it spins.
     */
    private fun showLoadingIndicator() {
        preloadProgress.visibility = View.VISIBLE
        refreshing = false
        val drawable = ContextCompat.getDrawable(
            preloadProgress.context,
            DrawableRes.im_loading
        )
        if (drawable != null) {
            val wh = preloadProgress.resources.getDimensionPixelOffset(DimenIds.im_chat_progress_wh)
            drawable.setBounds(0, 0, wh, wh)
            preloadProgress.setIndeterminateDrawableTiled(drawable)
        }
    }

    override fun bindItem(item: IMMessage?, position: Int) {
        super.bindItem(item, position)
        // Set before any load starts, so that callbacks from requests issued below can recognise
        // whether they still belong to this row.
        boundMsgId = item?.msgId

        // Assigning flags replaces every paint flag with underline only, so anti-aliasing has to
        // be switched back on afterwards.
        previewTipButton.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        previewTipButton.paint.isAntiAlias = true
        item?.body()?.let { body ->
            if (body is IMImageMessageBody) {
                // Hidden on each bind. Only thumbnail loads below can make it visible again.
                preloadProgress.visibility = View.GONE
                val lp = chatImage.layoutParams as ConstraintLayout.LayoutParams
                fillImageSize(item, body)
                // Each axis is chosen on its own: the body value if it is positive, otherwise the
                // ext value filled by fillImageSize.
                val width = body.width ?: 0
                val imageWidth = if (width > 0) width else item.extImageWidth
                val imageHeight = body.height ?: 0
                val tmpHeight =
                    if (imageHeight > 0) imageHeight else item.extImageHeight
                sizeImage(imageWidth, tmpHeight, lp)
                // The tip text shows only when both laid-out sides differ from 56dp by more than 3
                // px. For example, at density 3, 56dp is 168 px. A 170x300 layout differs by only
                // 2 px in width, so the tip is hidden.
                if (abs(lp.width - ChatUtils.dpToPx(
                        itemView.context,
                        56f
                    )) > 3 && abs(
                        lp.height - ChatUtils.dpToPx(
                            itemView.context,
                            56f
                        )
                    ) > 3) {
                    previewTipText.visibility = View.VISIBLE
                } else {
                    previewTipText.visibility = View.GONE
                }
                // Received messages are anchored after the avatar with a start margin. Sent
                // messages are anchored to the parent's end with an end margin.
                val from = item.direct() == IMMessage.Direct.RECEIVE
                updateStatus(from, item)
                if (from) {
                    bindHead(true, item)
                    lp.startToEnd = headAvatar.id
                    lp.endToEnd = ConstraintSet.UNSET
                    lp.leftMargin =
                        chatImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_start_margin)
                } else {
                    bindHead(false, item)
                    lp.startToEnd = ConstraintSet.UNSET
                    lp.endToEnd = ConstraintSet.PARENT_ID
                    lp.rightMargin =
                        chatImage.resources.getDimensionPixelOffset(DimenIds.im_chat_image_start_margin)
                }
                // The "_blue" attribute can only keep or cancel the mode that checkImIdPresent
                // grants. If needBlue is true and the attribute is 0, tmpBlue is false. If
                // needBlue is false, the attribute is ignored.
                val needBlue = checkImIdPresent(from)
                val blueFlag = item.getIntAttribute("_blue")
                val tmpBlue: Boolean
                if (needBlue && blueFlag != null) {
                    tmpBlue = blueFlag == 1
                } else {
                    tmpBlue = needBlue
                }
                setBlueMode(tmpBlue)

                // lp was changed in place, so it is assigned back to make the view lay out again
                // with the new size and constraints.
                chatImage.layoutParams = lp

                // Cleared before any load here can call showRefreshIndicator.
                refreshing = false
                // The thumbnail is already on the device. For a received message, a cached full
                // image is drawn directly. Otherwise the local thumbnail is shown first and the
                // full image is fetched behind it. A sent message loads its local original and
                // falls back to the remote copies on failure.
                if (body.thumbnailDownloadStatus == IMMessageBody.IMDownloadStatus.SUCCESS) {
                    if (from) {
                        val remoteFile = ImageCache.resolveFile(item.msgId, body.remoteUri)
                        if (remoteFile == null) {
                            loadUri(
                                body.thumbnailLocalUrl,
                                chatImage,
                                tmpBlue,
                                null
                            )
                            loadImage(
                                body.remoteUri,
                                item.msgId,
                                chatImage,
                                tmpBlue,
                                false
                            )
                        } else if (tmpBlue) {
                            Glide.with(chatImageBlue)
                                .load(remoteFile)
                                .placeholder(ColorRes.color_default_6)
                                .transform(BlurTransformation(18, 5))
                                .error(ColorRes.im_receiver_bg_color)
                                .into(chatImageBlue)
                        } else {
                            Glide.with(chatImage)
                                .load(remoteFile)
                                .placeholder(ColorRes.color_default_6)
                                .error(ColorRes.im_receiver_bg_color)
                                .into(chatImage)
                        }
                    } else {
                        loadUri(
                            body.imageLocalUri,
                            chatImage,
                            tmpBlue,
                            ThumbnailRetryListener(body, this, item, Ref.BooleanRef().apply { element = tmpBlue })
                        )
                    }
                } else {
                    // The thumbnail is not downloaded, so both remote requests start. The
                    // thumbnail is drawn first, and the full image is redrawn from the cache once
                    // its download finishes, if this row still shows the same message.
                    loadImage(
                        body.thumbnailRemoteUri,
                        item.msgId,
                        chatImage,
                        tmpBlue,
                        true
                    )
                    loadImage(
                        body.remoteUri,
                        item.msgId,
                        chatImage,
                        tmpBlue,
                        false
                    )
                }

            }

            // Clicks on preloadProgress are always bound. Clicks on the tip button are bound only
            // when setBlueMode left it visible.
            bindItemClicks(preloadProgress, chatImage, position, item)
            if (previewTipButton.visibility == View.VISIBLE) {
                bindItemClicks(previewTipButton, chatImage, position, item)
            }

            // The click handler is installed only when onItemChildClick returns true. A tap is
            // reported as preloadProgress while the retry drawable shows, ignored while the
            // loading drawable shows, reported as the tip button in blue mode, and reported as the
            // image itself otherwise.
            itemClickListener?.let { listener ->
                if (listener.onItemChildClick(chatImage, position, item)) {
                    chatImage.setOnClickListener {
                        if (preloadProgress.visibility == View.VISIBLE) {
                            if (refreshing) {
                                listener.onItemClick(preloadProgress, position, item)
                            }
                        } else {
                            if (previewTipButton.visibility == View.VISIBLE) {
                                listener.onItemClick(previewTipButton, position, item)
                            } else {
                                listener.onItemClick(it, position, item)
                            }
                        }
                    }
                }
                // A long press on chatImageBlue is reported as if it were on chatImage. It is
                // bound only when chatImageBlue was visible at bind time.
                if (listener.onItemLongClick(chatImage, position, item)) {
                    chatImage.setOnLongClickListener {
                        listener.onContentLongClick(it, chatImage, itemView, position, item)
                    }
                    if (chatImageBlue.visibility == View.VISIBLE) {
                        chatImageBlue.setOnLongClickListener {
                            listener.onContentLongClick(chatImage, chatImage, itemView, position, item)
                        }
                    }
                }
            }
            warningIcon?.let { icon ->
                bindItemClicks(icon, chatImage, position, item)
            }
        }
    }

    /**
     * Listens to thumbnail loads drawn into the non-blue view. On failure it switches the spinner
     * to the retry drawable. On success it hides the progress bar through post and calls
     * cacheRemoteImage with no file. Both callbacks return false, so Glide still applies the
     * drawable or the error resource to the view.
     */
    private class ProgressHideRetryListener(
        private val blue: Boolean,
        private val thumbnail: Boolean,
        private val self: ChatImageViewHolder,
        private val messageId: String?,
        private val imageUrl: String?
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {

            if (!blue && thumbnail) {
                self.showRefreshIndicator()
            }

            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            self.preloadProgress.post {
                self.preloadProgress.visibility = View.GONE
            }
            ImageCache.cacheRemoteImage(messageId, imageUrl, null)
            return false
        }

    }

    /**
     * Listens to full-image file downloads for the non-blue view. It stores the file, then redraws
     * target from the cache on a posted block, but only while the holder is still bound to
     * messageId.
     */
    private class CacheImageListener(
        private val target: ImageView,
        private val messageId: String?,
        private val imageUrl: String?,
        private val self: ChatImageViewHolder
    ) : RequestListener<File> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<File>?,
            isFirstResource: Boolean
        ): Boolean {

            return true
        }

        override fun onResourceReady(
            resource: File?,
            model: Any?,
            target: Target<File>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            if (resource != null) {
                // Skips caching and drawing when the target view has no context.
                if (this@CacheImageListener.target.context == null) {
                    return true
                }
                ImageCache.cacheRemoteImage(messageId, imageUrl, resource)
                this@CacheImageListener.target.post {
                    if (self.boundMsgId == messageId) {
                        loadCachedImage(self, messageId, imageUrl, this@CacheImageListener.target)
                    }
                }
            }
            return true
        }

        /**
         * Hides the progress bar first, then loads the cached file into the view. An exception
         * from starting the request is swallowed.
         */
        private fun loadCachedImage(self: ChatImageViewHolder, messageId: String?, imageUrl: String?, target: ImageView) {
            self.preloadProgress.visibility = View.GONE
            val file = ImageCache.resolveFile(messageId, imageUrl)
            if (file != null) {
                try {
                    Glide.with(target)
                        .load(file)
                        .placeholder(ColorRes.color_default_6)
                        .error(ColorRes.im_receiver_bg_color)
                        .into(target)
                } catch (ignore: Exception) {
                }
            }
        }
    }

    /**
     * Listens to thumbnail loads drawn into chatImageBlue. Like the retry variant, it hides the
     * progress bar and calls cacheRemoteImage with no file once the thumbnail arrives, and returns
     * false from both callbacks so Glide still updates the view.
     */
    private class ProgressHideListener(
        private val blue: Boolean,
        private val thumbnail: Boolean,
        private val self: ChatImageViewHolder,
        private val messageId: String?,
        private val imageUrl: String?
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            if (!blue && thumbnail) {
                self.showRefreshIndicator()
            }

            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {

            self.preloadProgress.post {
                self.preloadProgress.visibility = View.GONE
            }
            ImageCache.cacheRemoteImage(messageId, imageUrl, null)
            return false
        }

    }

    /**
     * Attached when a sent message loads its local original. If that local load fails and the body
     * has a remoteUri, it falls back to the remote thumbnail and then the remote full image. The
     * body is cast to IMImageMessageBody, which bindItem has already checked before creating this
     * listener.
     */
    private class ThumbnailRetryListener(
        private val body: IMMessageBody,
        private val self: ChatImageViewHolder,
        private val item: IMMessage?,
        private val blue: Ref.BooleanRef
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            (body as IMImageMessageBody).remoteUri?.let { _ ->
                if (self.chatImage.context != null) {
                    // Posting defers the new loads until after Glide has finished handling this
                    // failure, and the destroyed-activity guards in loadImage run again at that
                    // time.
                    self.chatImage.post {
                        reloadThumbnail(self, body, item, blue)
                    }
                }
            }

            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {

            return false
        }

        private fun reloadThumbnail(
            self: ChatImageViewHolder,
            body: IMMessageBody,
            item: IMMessage?,
            blue: Ref.BooleanRef
        ) {
            (body as IMImageMessageBody).apply {
                // Both requests reuse the blue mode captured at bind time: the thumbnail first,
                // then the full image, which replaces it once it is cached.
                self.loadImage(
                    thumbnailRemoteUri,
                    item?.msgId,
                    self.chatImage,
                    blue.element,
                    true
                )
                self.loadImage(remoteUri, item?.msgId, self.chatImage, blue.element, false)
            }
        }
    }

    companion object
}
