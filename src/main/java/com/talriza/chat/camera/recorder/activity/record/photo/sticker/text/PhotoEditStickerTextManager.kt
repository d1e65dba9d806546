/*
 * Adds and edits text stickers on the photo editing canvas. onShow must run first: it finds the
 * StickerView, installs the delete and flip icons and registers the listener, and every public
 * method does nothing while that view is still null. addTextSticker builds a new TextSticker from
 * plain text and optional colour arrays. onColorChosen, onTextChanged and a click on a sticker act
 * on the sticker the view currently holds. Each change ends with replace and invalidate on the
 * view so the sticker is redrawn, and the dialog opened on click edits the text that flows back
 * through onTextChanged.
 */
package com.talriza.chat.camera.recorder.activity.record.photo.sticker.text

import logging.Logger2
import app.graphics.drawableToBitmap
import app.lifecycle2.FragmentLifecycleLogger
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Layout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SizeUtils
import com.xiaopo.flying.sticker.BitmapStickerIcon
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import com.xiaopo.flying.sticker.DeleteIconEvent
import com.xiaopo.flying.sticker.FlipHorizontallyEvent
import com.talriza.chat.R
import com.talriza.chat.camera.edit.bean.TextEditorColorBean
import com.talriza.chat.camera.recorder.activity.record.photo.manager.PhotoEditControllerManager
import com.talriza.chat.camera.recorder.activity.record.photo.sticker.text.StickerTextDialog.TextEditEnum
import lifecycle.ActivityHelper

/**
 * 通过贴纸创建文本框的实现类
 * 贴纸操作（贴纸的生命周期，贴纸事件回调，贴纸支持的操作/图标等）
 */
class PhotoEditStickerTextManager (context: Context) : FragmentLifecycleLogger(context) {

    /**
     * Sizes are converted from dp to pixels once, when the companion is first used. At a density
     * of 3, STICKER_WIDTH is 600 px and STICKER_HEIGHT is 150 px.
     */
    companion object{
        private val STICKER_WIDTH = SizeUtils.dp2px(200f)
        private val STICKER_HEIGHT = SizeUtils.dp2px(50f)
        private val STROKE_WIDTH = SizeUtils.dp2px(3f)

        /**
         * 将colorValue转换成对应的颜色
         * 转换后放在colorListResult中
         */
        fun resolveColorList(
            colorDataInfo: TextEditorColorBean.DataBean
        ) {
            // The result is cached on the bean, so a bean is parsed only once. Later changes to
            // colorValueList are not picked up while colorListResult is non-null.
            if (colorDataInfo.colorListResult == null) {
                colorDataInfo.colorListResult = colorDataInfo.colorValueList?.map {
                    // Each value is prefixed with "#", so "FF0000" becomes "#FF0000" and then an
                    // opaque red int. A value that Color.parseColor cannot read throws
                    // IllegalArgumentException.
                    Color.parseColor(
                        "#${it.colorValue}"
                    )
                }?.toIntArray()
            }
        }
    }

    /**
     * 画布控件
     */
    private var stickerView: StickerView? = null

    /**
     * Looked up once, on the first onShow, and kept for the rest of this object's life.
     */
    private  var controllerManager: PhotoEditControllerManager? = null

    /**
     * 弹出文本编辑对话框
     */
    private var textDialog: StickerTextDialog? = null

    override fun onShow() {
        super.onShow()
        // The view is looked up again on every show, so it follows the activity's current layout.
        stickerView = activity?.findViewById(R.id.photo_stick_view)
        if (controllerManager == null) {
            controllerManager = ActivityHelper.getManager(context, PhotoEditControllerManager::class.java)
        }

        // Icons and listeners are installed on every show, replacing whatever the view held
        // before.
        addIcons()
        setupStickerListeners()
    }

    private fun addIcons() {
        // 第二个参数为图标所在的位置
        val deleteIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(context, R.drawable.ic_delete_sticker),
            0
        )
        deleteIcon.setIconEvent(DeleteIconEvent())

        // Kept at icon position 3, as opposed to the delete icon at 0.
        val flipIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(context, R.drawable.ic_flip_sticker),
            3
        )
        flipIcon.setIconEvent(FlipHorizontallyEvent())

        stickerView?.setIcons(listOf(deleteIcon, flipIcon))
    }

    private fun setupStickerListeners() {
        stickerView?.setLocked(false)
        stickerView?.setConstrained(false)

        stickerView?.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerClicked(sticker: Sticker) {
                Logger2.log(
                    tag,
                    "onStickerClicked: sticker=" + sticker
                )
                if (sticker is TextSticker) {
                    Logger2.log(
                        tag,
                        "onStickerClicked: text=" + sticker.text
                    )

                    // The dialog is fetched lazily, on the first click, and reused afterwards.
                    if (textDialog == null) {
                        textDialog = ActivityHelper.getDialog(
                            context,
                            StickerTextDialog::class.java
                        )
                    }
                    val dialog = textDialog?.dialog
                    // A click while the dialog is already open is ignored, so the dialog is never
                    // shown twice.
                    if (dialog != null && dialog.isShowing) {
                        return
                    }
                    textDialog?.show(context, tag, false)
                    // The sticker's text is pushed into the dialog after show is called.
                    textDialog?.setEditText(sticker.text)
                }
            }

            override fun onStickerAdded(sticker: Sticker) {
                Logger2.log(
                    tag,
                    "onStickerAdded: sticker=" + sticker
                )
            }

            override fun onStickerDeleted(sticker: Sticker) {
                Logger2.log(
                    tag,
                    "onStickerDeleted: sticker=" + sticker
                )
            }

            override fun onStickerFlipped(sticker: Sticker) {
                Logger2.log(
                    tag,
                    "onStickerFlipped: sticker=" + sticker
                )
            }

            override fun onStickerDoubleTapped(sticker: Sticker) {
                Logger2.log(
                    tag,
                    "onStickerDoubleTapped: sticker=" + sticker
                )
            }

            override fun onStickerZoomFinished(sticker: Sticker) {
                Logger2.log(
                    tag,
                    "onStickerZoomFinished: sticker=" + sticker
                )
            }

            override fun onStickerDragFinished(sticker: Sticker) {
                Logger2.log(
                    tag,
                    "onStickerDragFinished: sticker=" + sticker
                )
            }

            // Touch-down is intentionally a no-op, unlike the other callbacks, which only log.
            override fun onStickerTouchedDown(sticker: Sticker) {}
        })
    }


    /**
     * Any null colour array leaves that property at the TextSticker default. An empty array is
     * also skipped, because the apply helpers act only on sizes 1 and above.
     */
    fun addTextSticker(txtStr: String, textColors: IntArray?,backgroundColors: IntArray?,strokeColors: IntArray?) {
        stickerView?.setLocked(false)
        stickerView?.setConstrained(false)

        val textSticker = TextSticker(context)
        if (textColors != null){
            applyTextColor(textSticker, textColors)
        }

        if (backgroundColors != null){
            applyBackgroundColor(textSticker, backgroundColors)
        }

        if (strokeColors != null){
            // The stroke width is set only when stroke colours are given, so a sticker without
            // them keeps the default stroke width.
            textSticker.setStrokeWidth(STROKE_WIDTH)
            applyStrokeColor(textSticker, strokeColors)
        }
        textSticker.setText(txtStr)
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        // Resizes the text to fit once the text and alignment are in place.
        textSticker.resizeText()

        stickerView?.addSticker(textSticker, 3)
        // Calls replace with the same sticker right after adding it, the step the other editing
        // methods also take after changing a sticker.
        stickerView?.replace(textSticker)
        stickerView?.invalidate()
    }


    /**
     * 选择颜色操作
     */
    fun onColorChosen(pos: Int, colorDataInfo: TextEditorColorBean.DataBean, tee: TextEditEnum?) {
        // Acts only on the view's current sticker. If none is selected, or it is not a
        // TextSticker, the colour choice is dropped.
        val currentSticker = stickerView?.currentSticker
        if (currentSticker is TextSticker) {
            Logger2.log(
                tag,
                "onChooseColorClick: currentSticker = $currentSticker"
            )

            // The pos argument is not read. The colours come only from colorDataInfo.
            resolveColorList(colorDataInfo) /// 创建颜色列表

            when (tee) {
                TextEditEnum.TEXT_COLOR -> {
                    applyTextColor(currentSticker, colorDataInfo.colorListResult)
                }
                TextEditEnum.TEXT_BACKGROUND -> {
                    applyBackgroundColor(currentSticker, colorDataInfo.colorListResult)
                }
                TextEditEnum.TEXT_STROKE -> {
                    applyStrokeColor(currentSticker, colorDataInfo.colorListResult)
                }
                else -> {}
            }
            stickerView?.replace(currentSticker)
            stickerView?.invalidate()
        }
    }

    /**
     * With one colour a solid text colour is set, and with two or more a multi-colour list is set.
     * An empty array leaves the sticker unchanged.
     */
    private fun applyTextColor(sticker: TextSticker, colors: IntArray){
        if (colors.size == 1) {
            sticker.setTextColor(colors[0])
        } else if (colors.size > 1) {
            sticker.setTextColors(colors)
        }
    }

    /**
     * Follows the same rule as applyTextColor: one colour gives a solid stroke, and two or more
     * give a colour list.
     */
    private fun applyStrokeColor(sticker: TextSticker, colors: IntArray){
        if (colors.size == 1) {
            sticker.setStrokeColor(colors[0])
        } else if (colors.size > 1) {
            sticker.setStrokeColors(colors)
        }
    }

    private fun applyBackgroundColor(sticker: TextSticker, colors: IntArray){
        if (colors.size == 1) {
            // A single colour is drawn into a bitmap of STICKER_WIDTH by STICKER_HEIGHT, for
            // example 600×150 px at density 3, and wrapped back into a drawable for the sticker.
            sticker.setDrawable(ImageUtils.bitmap2Drawable(
                ColorDrawable(
                    colors[0]
                ).drawableToBitmap(STICKER_WIDTH, STICKER_HEIGHT)
            ))
        } else if (colors.size > 1) {
            // Two or more colours become a gradient running from the top-left corner to the
            // bottom-right, with the same fixed size as the solid background.
            val background = GradientDrawable()
            background.setColors(colors)
            background.setOrientation(GradientDrawable.Orientation.TL_BR)
            background.setSize(STICKER_WIDTH, STICKER_HEIGHT)
            sticker.setDrawable(background)
        }
    }

    /**
     * Only txtStr is used, and the start, before and count values are ignored.
     */
    fun onTextChanged(txtStr: String?, start: Int, before: Int, count: Int) {
        val currentSticker = stickerView?.currentSticker

        if (currentSticker is TextSticker) {
            Logger2.log(
                tag, "onTextChanged: txtStr=$txtStr , currentSticker = $currentSticker"
            )
            // Edits are skipped while the view is locked, which setStickerLocked controls.
            if (stickerView != null && !stickerView!!.isLocked()) {
                if (txtStr != null && txtStr.length > 0) {
                    currentSticker.setText(txtStr)
                } else {
                    // A null text is stored as an empty string, so the sticker is never given
                    // null.
                    currentSticker.setText("")
                }
                currentSticker.resizeText()
                stickerView?.replace(currentSticker)
                stickerView?.invalidate()
            }
        }
    }

    /**
     * Locking blocks onTextChanged updates. addTextSticker unlocks the view again.
     */
    fun setStickerLocked(locked: Boolean){
        stickerView?.setLocked(locked)
    }
}
