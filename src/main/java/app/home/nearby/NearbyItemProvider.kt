/*
 * Binds one nearby user card in a multi-type list. convert first caches the card's subviews in
 * fields through bindViews, then bindVideo fills them from the item. bindVideo uses the item's
 * nearbyInfo to choose between a formatted distance, a city name or nothing, and to decide whether
 * the tag shows; then it loads the round avatar and the cover. The cover's background color cycles
 * through the colors array by the FeedAdapter's last position. Because the view fields are
 * reassigned on every bind, bindVideo relies on bindViews having just run for the same holder.
 */
package app.home.nearby

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.dialog3.RoundedOutlineProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.show
import com.talriza.chat.R
import app.feed.adapter.FeedAdapter
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import app.util2.AndroidUtils
import util.display.CoverLayoutHelper
import util.display.DistanceUtils

class NearbyItemProvider(
    private val loadingStateMap: HashMap<String, Int>,
    private val colors: IntArray
) : BaseItemProvider<AfVideoInfo>() {
    //tag
    private var tags: TextView? = null

    //用户名
    private var userNameTv: TextView? = null

    //地点
    private var locationTv: TextView? = null

    //距离
    private var distanceTv: TextView? = null

    //封面
    private var ivCover: ImageView? = null

    //头像
    private var avatar: ImageView? = null

    private var clCommodityInfo: LinearLayout? = null

    private var flCover: RelativeLayout? = null
    /**
     * Read by pickColor and resolveColor; when this is null, pickColor returns 0, which is a fully
     * transparent color.
     */
    private var currentColors: IntArray? = colors

    /**
     * When the string contains no '#', one is prepended, so 'ff3366' becomes '#ff3366' before
     * Color.parseColor. A color that still fails to parse is only logged, and the tag's background
     * stays as it was.
     */
    private fun setTagBackground(viewTag: TextView?, tagColor: String) {
        try {
            var tmpTagColor = tagColor.trim()
            if (tmpTagColor.indexOf("#") == -1) {
                tmpTagColor = "#$tmpTagColor"
            }
            viewTag?.setBackgroundColor(Color.parseColor(tmpTagColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override val layoutId: Int get() {
        return R.layout.item_nearby
    }

    /**
     * View type 0 selects this provider in the list; LikeButtonProvider and PlaceholderProvider
     * use 1 and 2.
     */
    override val itemViewType: Int get() {
        return 0
    }

    /**
     * Cycles through the color set by position: with 3 colors, position 7 picks index 7 % 3 = 1.
     */
    private fun pickColor(position: Int): Int {
        val colorSet = currentColors ?: return 0
        return colorSet[position % colorSet.size]
    }

    /**
     * Inside a FeedAdapter the color follows the adapter's last position, so it changes as the
     * list grows; elsewhere every card gets the same color.
     */
    private fun resolveColor(helper: BaseViewHolder): Int {
        if (helper.bindingAdapter is FeedAdapter) {
            val adapter = helper.bindingAdapter as FeedAdapter
            return pickColor(adapter.getLastPosition())
        }
        // Outside FeedAdapter, colors must hold at least two entries.
        return currentColors!![1]
    }

    /**
     * Must run before bindVideo for the same holder, since bindVideo writes only through these
     * fields.
     */
    private fun bindViews(helper: BaseViewHolder) {
        tags = helper.getView(R.id.tag_view)
        userNameTv = helper.getView(R.id.tv_feed_user_name)
        locationTv = helper.getView(R.id.tv_location_name)
        clCommodityInfo = helper.getView(R.id.cl_commodity_info)
        userNameTv = helper.getView(R.id.tv_feed_user_name)
        distanceTv = helper.getView(R.id.tv_distance)
        avatar = helper.getView(R.id.ivAvatar)
        ivCover = helper.getView(R.id.ivCover)
        flCover = helper.getView(R.id.fCover)
        // Alphas are set on mutated drawables so that other views sharing the same drawable keep
        // theirs: 255 / 5 gives 51 for the info row, and 255 * 7 / 10 gives 178 for the distance
        // badge.
        val distanceTvBackground = clCommodityInfo?.background?.mutate()
        distanceTvBackground?.alpha = 255 / 5
        val distanceTextViewBackground = distanceTv?.background?.mutate()
        distanceTextViewBackground?.alpha = 255 * 7 / 10
        // Rounds the tag corners by 2 dp, and the cover image and its container by 4 dp.
        applyRoundedOutline(context, tags, 2)
        applyRoundedOutline(context, ivCover, 4)
        applyRoundedOutline(context, helper.getView(R.id.fCover), 4)
    }

    /**
     * The fallback color is set first, so it shows behind the image while it loads. Landscape
     * covers (width > height, e.g. 1280×720) go through LoadImageAndBackground with a
     * BitmapViewTarget; portrait and square ones, e.g. 720×1280 or 720×720, go through loadQuick
     * with a DrawableRequestListener.
     */
    private fun loadCover(
        coverUrl: String,
        targetView: ImageView,
        videoWidth: Int,
        videoHeight: Int,
        fallbackColor: Int
    ) {
        targetView.setBackgroundColor(fallbackColor)
        if (videoWidth > videoHeight) {
            GlideUtil.LoadImageAndBackground(
                coverUrl, targetView, null, false,
                BitmapViewTarget(targetView)
            )
        } else {
            GlideUtil.loadQuick(
                targetView, coverUrl, 0, false,
                DrawableRequestListener()
            )
        }
    }

    /**
     * Converts the dp radius to whole pixels and clips the view to a rounded outline; a null view
     * is skipped.
     */
    private fun applyRoundedOutline(
        context: Context,
        view: View?,
        radiusDp: Int
    ) {
        view?.outlineProvider = RoundedOutlineProvider(
            AndroidUtils.dpToPxInt(context, radiusDp).toFloat()
        )
        view?.clipToOutline = true
    }

    fun bindVideo(item: AfVideoInfo, helper: BaseViewHolder) {

        // nearbyInfo may be null; then the final else branch hides the location row, the badge and
        // the tag.
        val searchModel = item.nearbyInfo
        //设置用户名称
        userNameTv?.text = item.userName
        //距离
        if (searchModel != null && !TextUtils.isEmpty(searchModel.distance) && !TextUtils.equals(
                searchModel.distance,
                "0"
            )
        ) {
            // Reached only with a distance that is non-empty and not "0". The row is shown before
            // formatting and is hidden again only when there is neither a formatted distance nor a
            // city.
            clCommodityInfo?.show()
            //设置距离信息，不能计算距离时显示城市
            val distance = searchModel.distance?.let { DistanceUtils.formatDistance(it) }
            // When the distance cannot be formatted, the city takes its place in the location
            // text.
            if (TextUtils.isEmpty(distance)) {
                if (TextUtils.isEmpty(searchModel.city)) {
                    clCommodityInfo?.hide()
                } else {
                    locationTv?.text = searchModel.city
                    clCommodityInfo?.show()
                    distanceTv?.hide()
                }
            } else {
                locationTv?.text = distance
                clCommodityInfo?.show()
            }
            // Runs after every branch above, so the badge's final visibility depends only on
            // DistanceUtils.isNearby, overriding the hide in the city fallback.
            val rawDistance = searchModel.distance
            if (rawDistance != null && DistanceUtils.isNearby(rawDistance)) {
                distanceTv?.show()
            } else {
                distanceTv?.hide()
            }

            //展示 tag 信息
            if (!TextUtils.isEmpty(searchModel.tagColor) && !TextUtils.isEmpty(searchModel.tagTitle)) {
                // The tag appears only when both its color and its title are present.
                tags?.show()
                tags?.text = searchModel.tagTitle
                searchModel.tagColor?.let { setTagBackground(tags, it) }
            } else {
                tags?.hide()
            }
        } else {
            //没有距离数据
            if (searchModel != null && !TextUtils.isEmpty(searchModel.city)) {
                locationTv?.text = searchModel.city
                clCommodityInfo?.show()
                distanceTv?.hide()
            } else {
                //没有城市数据
                distanceTv?.hide()
                clCommodityInfo?.hide()
                tags?.hide()
            }
        }
        // Sizes the cover container from the item's width and heigh before any image loads.
        CoverLayoutHelper.applyLayoutParams(context, flCover, item.width, item.heigh)
        //头像
        avatar?.let {
            // CircleCrop makes the avatar round; the round placeholder shows until the image
            // arrives.
            val options = RequestOptions.bitmapTransform(CircleCrop())
            options.placeholder(R.mipmap.bg_home_default_loading_avatar_round)
            Glide.with(context).load(item.avatarUrl).apply(options).into(it)
        }
        //封面
        val coverUrl = if (TextUtils.isEmpty(searchModel?.coverUrl)) {
            // Uses nearbyInfo's coverUrl when it is non-empty, otherwise popular_picture_url.
            item.popular_picture_url
        } else {
            searchModel?.coverUrl ?: item.popular_picture_url
        }
        ivCover?.let { imageView ->
            loadCover(coverUrl, imageView, item.width, item.heigh, resolveColor(helper))
        }
    }

    /**
     * bindViews refreshes the cached views for this holder before bindVideo writes to them.
     */
    override fun convert(helper: BaseViewHolder, item: AfVideoInfo) {
        bindViews(helper)
        bindVideo(item, helper)
    }

    /**
     * All three callbacks are empty, so this target itself neither sets the bitmap nor clears the
     * view.
     */
    class BitmapViewTarget(view: ImageView) : CustomViewTarget<ImageView, Bitmap>(
        view
    ) {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {}
        override fun onLoadFailed(errorDrawable: Drawable?) {}
        override fun onResourceCleared(placeholder: Drawable?) {}
    }

    /**
     * Both callbacks return false, which in Glide lets the request go on to update its target and
     * handle failure as usual.
     */
    class DrawableRequestListener : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable?,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }
}
