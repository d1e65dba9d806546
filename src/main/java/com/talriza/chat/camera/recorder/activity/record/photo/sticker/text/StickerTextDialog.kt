/*
 * Runs a bottom dialog where the user types sticker text and picks its text, background and stroke
 * colors. Three color adapters share one color list that is fetched over HTTP, or taken from
 * built-in defaults on error, and each load puts a blank entry at index 0. One RecyclerView shows
 * whichever adapter matches editMode. The tab containers and indicator icons show the current mode
 * and whether a real color (a position other than 0) is chosen. Typed text and color picks go to
 * the activity-scoped PhotoEditStickerTextManager, and onViewCreated builds views, adapters and
 * the text watcher before it may add a default sticker with the chosen colors.
 */
package com.talriza.chat.camera.recorder.activity.record.photo.sticker.text

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.hosts.HostUrls
import app.sticker3.BaseBottomDialog
import app.sticker3.TextColorAdapter
import logging.Logger
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.talriza.chat.R
import com.talriza.chat.camera.edit.bean.TextEditorColorBean
import com.talriza.chat.camera.edit.bean.DefaultColors
import com.talriza.chat.net.HttpUtils
import json.JsonUtils
import lifecycle.ActivityHelper

class StickerTextDialog : BaseBottomDialog(), View.OnClickListener {
    companion object {
        private const val TAG = "StickerTextDialog"
    }

    /**
     * Names the sticker property a color pick applies to; each adapter is built with one value and
     * passes it back in the selection callback.
     */
    enum class TextEditEnum {
        TEXT_COLOR, TEXT_BACKGROUND, TEXT_STROKE
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit_text
    }

    private lateinit var llColorContainer: LinearLayout
    private lateinit var colorIndicator: ImageView
    private lateinit var llBackgroundContainer: LinearLayout
    private lateinit var backgroundIndicator: ImageView
    private lateinit var llStrokeContainer: LinearLayout
    private lateinit var strokeIndicator: ImageView
    private lateinit var tvTypeFace: TextView
    private lateinit var listView: RecyclerView
    private lateinit var editText: AppCompatEditText
    private lateinit var ivEditOk: ImageView
    private var colorAdapter: TextColorAdapter? = null
    private var backgroundAdapter: TextColorAdapter? = null
    private var strokeAdapter: TextColorAdapter? = null
    private var colorListLoaded = false
    private var textManager: PhotoEditStickerTextManager? = null
    private var hasDefaultText = false
    private var textWatcher: TextWatcher? = null
    private var spacingDecoration: SpacingDecoration? = null

    /**
     * Chooses both the adapter shown in the list and the highlighted tab container; starts on text
     * color.
     */
    private var editMode = TextEditEnum.TEXT_COLOR
    /**
     * Index 0 is always the blank DataBean added after a load, so position 0 means no color
     * chosen.
     */
    private var colorList: MutableList<TextEditorColorBean.DataBean> = ArrayList()

    /**
     * Shared by all three adapters; the enum argument tells which property the pick belongs to.
     */
    private val adapterListener: TextColorAdapter.ColorSelectedListener =
        object : TextColorAdapter.ColorSelectedListener {
            override fun onColorSelected(
                position: Int,
                date: TextEditorColorBean.DataBean?,
                tyoe: TextEditEnum?
            ) {
                //update view
                if (tyoe != null) {
                    // Position 0 is the blank entry, so picking it hides the indicator; for
                    // example, position 3 in the background adapter selects and shows
                    // backgroundIndicator.
                    if (position != 0) {
                        updateIndicator(tyoe, true)
                    } else {
                        updateIndicator(tyoe, false)
                    }
                }
                //update data
                date?.let { textManager?.onColorChosen(position, it, tyoe) }
            }
        }

    /**
     * 文字颜色
     */
    private fun showColorOption() {
        Logger.info(TAG, "设置文字颜色")
        // The three show methods differ only in the mode they set; each re-highlights the tabs,
        // then swaps the list's adapter.
        editMode = TextEditEnum.TEXT_COLOR
        updateContainerSelection()
        listView.adapter = getCurrentAdapter()
    }

    /**
     * 文字背景
     */
    private fun showBackgroundOption() {
        Logger.info(TAG, "设置文字背景")
        editMode = TextEditEnum.TEXT_BACKGROUND
        updateContainerSelection()
        listView.adapter = getCurrentAdapter()
    }

    /**
     * 文字边框
     */
    private fun showStrokeOption() {
        Logger.info(TAG, "设置文字边框")
        editMode = TextEditEnum.TEXT_STROKE
        updateContainerSelection()
        listView.adapter = getCurrentAdapter()
    }


    /**
     * Skipped once a load has succeeded; onError leaves the flag false, so a later initAdapters
     * call asks again.
     */
    private fun fetchColorList() {
        if (!colorListLoaded) {
            HttpUtils.getInstance().getForCache(HostUrls.getTestApiHostLegacy() + "lannetro/video/text-color/getlist",
                object : HttpUtils.HttpCallback<String>(true) {
                    override fun onError(code: Int, msg: String) {
                        Logger.error(TAG, "request color list fail and code=$code , msg=$msg")
                        colorListLoaded = false
                        // 如果返回错误，使用本地的颜色数据
                        colorList = DefaultColors.loadDefaultColors().data
                        colorList.add(0, TextEditorColorBean.DataBean())
                        // Adapter updates and view refreshes are posted to the main thread because
                        // they touch views.
                        ThreadUtils.runOnUiThread {
                            // The same list instance goes to all three adapters, so they share the
                            // same positions.
                            colorAdapter?.setColors(colorList)
                            backgroundAdapter?.setColors(colorList)
                            strokeAdapter?.setColors(colorList)
                            //refresh selected color
                            refreshCurrentOption()
                        }
                    }

                    override fun onSuccess(str: String) {
                        // The parsed data becomes the shared list; the blank entry is then put in
                        // front of it.
                        val colorListBean = JsonUtils.fromJson(str, TextEditorColorBean::class.java)
                        Logger.info(TAG, "colorList=${colorListBean.data}")

                        colorListLoaded = true
                        colorList = colorListBean.data
                        colorList.add(0, TextEditorColorBean.DataBean())

                        ThreadUtils.runOnUiThread {
                            colorAdapter?.setColors(colorList)
                            backgroundAdapter?.setColors(colorList)
                            strokeAdapter?.setColors(colorList)
                            //refresh selected color
                            refreshCurrentOption()

                        }
                    }
                }, true)
        }
    }

    /**
     * Returns null while initAdapters has not yet built the adapters.
     */
    private fun getCurrentAdapter(): TextColorAdapter? {
        return when (editMode) {
            TextEditEnum.TEXT_COLOR -> colorAdapter
            TextEditEnum.TEXT_BACKGROUND -> backgroundAdapter
            TextEditEnum.TEXT_STROKE -> strokeAdapter
        }
    }

    /**
     * Adapters live on the dialog object, so they are built once and survive view recreation; each
     * registers the shared listener.
     */
    private fun initAdapters() {
        if (colorAdapter == null) {
            colorAdapter = TextColorAdapter(context, TextEditEnum.TEXT_COLOR).apply {
                addListener(adapterListener)
            }
        }
        if (backgroundAdapter == null) {
            backgroundAdapter = TextColorAdapter(context, TextEditEnum.TEXT_BACKGROUND).apply {
                addListener(adapterListener)
            }
        }
        if (strokeAdapter == null) {
            strokeAdapter = TextColorAdapter(context, TextEditEnum.TEXT_STROKE).apply {
                addListener(adapterListener)
            }
        }
        // Runs after all three adapters exist, so the callback can fill every one of them.
        fetchColorList()
    }

    private fun setupEditText() {
        // Focus and keyboard come first so the user can type as soon as the dialog opens.
        focusEditTextAndShowKeyboard()
        // The watcher object is created once and reused, but it is attached to editText on every
        // call.
        if (textWatcher == null) {
            textWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    Logger.info(TAG, "onTextChanged: str=${s?.toString()}")
                    // Passes the whole current text plus the changed range to the manager.
                    textManager?.onTextChanged(s.toString(), start, before, count)
                }

                override fun afterTextChanged(s: Editable?) {

                }

            }
        }
        editText.addTextChangedListener(textWatcher)
    }

    private fun initColorList(convertView: View) {
        listView = convertView.findViewById(R.id.photo_editor_input_color_list_view)
        // Horizontal single-row color strip.
        listView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        if (spacingDecoration == null) {
            spacingDecoration = SpacingDecoration()
        }
        // One decoration instance is reused and added to the list here.
        listView.addItemDecoration(spacingDecoration!!)
        // On first creation the adapters are not built yet, so this sets null; the list gets its
        // adapter when the fetch callback runs refreshCurrentOption or a tab is tapped.
        listView.adapter = getCurrentAdapter()
    }

    private fun initViews(convertView: View) {
        llColorContainer = convertView.findViewById(R.id.photo_editor_input_text_color)
        colorIndicator = convertView.findViewById(R.id.photo_editor_input_text_color_indicator)
        llColorContainer.setOnClickListener(this)

        llBackgroundContainer = convertView.findViewById(R.id.photo_editor_input_text_background)
        backgroundIndicator = convertView.findViewById(R.id.photo_editor_input_text_background_indicator)
        llBackgroundContainer.setOnClickListener(this)

        llStrokeContainer = convertView.findViewById(R.id.photo_editor_input_text_stroke)
        strokeIndicator = convertView.findViewById(R.id.photo_editor_input_text_stroke_indicator)
        llStrokeContainer.setOnClickListener(this)

        tvTypeFace = convertView.findViewById(R.id.photo_editor_input_typeface_text)
        tvTypeFace.setOnClickListener(this)

        editText = convertView.findViewById(R.id.photo_editor_input_edit_text)
        ivEditOk = convertView.findViewById(R.id.photo_editor_input_ok_image)
        ivEditOk.setOnClickListener(this)
        initColorList(convertView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.apply {
            // Full width and content height for the bottom dialog window.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // NOT_TOUCH_MODAL lets touches outside the dialog reach windows behind it.
            setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            )
            // WATCH_OUTSIDE_TOUCH makes the window receive ACTION_OUTSIDE events for those
            // touches.
            setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            )
        }

        // Views come before adapters because the fetch callback touches listView and the
        // containers; adapters come before the default sticker, whose colors are read from them.
        initViews(view)
        initAdapters()
        setupEditText()
        // show may already have set the manager; otherwise it is looked up from the hosting
        // activity here.
        if (textManager == null) {
            textManager = ActivityHelper.getActivityModel(context, PhotoEditStickerTextManager::class.java)
        }
        if (hasDefaultText) {
            // The new default sticker takes each adapter's current selection, resolved by the
            // getters below.
            textManager?.addTextSticker("默认文字", getTextColors(), getBackgroundColors(), getStrokeColors())
        }
        updateContainerSelection()
        // Restores indicators for adapters that keep a real selection across reopening; a null
        // adapter counts as index 0 and leaves its indicator alone.
        if (colorAdapter?.selectedIndex?:0 > 0) updateIndicator(TextEditEnum.TEXT_COLOR, true)
        if (backgroundAdapter?.selectedIndex?:0 > 0) updateIndicator(TextEditEnum.TEXT_BACKGROUND, true)
        if (strokeAdapter?.selectedIndex?:0 > 0) updateIndicator(TextEditEnum.TEXT_STROKE, true)
    }


    /**
     * Sets both the selected state and the visibility together; INVISIBLE keeps the icon's layout
     * space so the tabs do not shift.
     */
    private fun updateIndicator(type: TextEditEnum, show: Boolean) {
        when (type) {
            TextEditEnum.TEXT_COLOR -> {
                if (show) colorIndicator.isSelected = true
                else colorIndicator.isSelected = false
                if (show) colorIndicator.visibility = View.VISIBLE
                else colorIndicator.visibility = View.INVISIBLE
            }
            TextEditEnum.TEXT_BACKGROUND -> {
                if (show) backgroundIndicator.isSelected = true
                else backgroundIndicator.isSelected = false
                if (show) backgroundIndicator.visibility = View.VISIBLE
                else backgroundIndicator.visibility = View.INVISIBLE
            }
            TextEditEnum.TEXT_STROKE -> {
                if (show) strokeIndicator.isSelected = true
                else strokeIndicator.isSelected = false
                if (show) strokeIndicator.visibility = View.VISIBLE
                else strokeIndicator.visibility = View.INVISIBLE
            }
        }
    }

    // Re-applies the currently chosen edit option, e.g. after the color list arrived
    private fun refreshCurrentOption() {
        // Re-shows the current mode so the list takes its adapter again after the colors arrive.
        when (editMode) {
            TextEditEnum.TEXT_COLOR -> showColorOption()
            TextEditEnum.TEXT_BACKGROUND -> showBackgroundOption()
            TextEditEnum.TEXT_STROKE -> showStrokeOption()
        }
    }

    private fun updateContainerSelection() {
        // All three are cleared first, so exactly one container ends up selected.
        llColorContainer.isSelected = false
        llStrokeContainer.isSelected = false
        llBackgroundContainer.isSelected = false
        when (editMode) {
            TextEditEnum.TEXT_COLOR -> llColorContainer.isSelected = true
            TextEditEnum.TEXT_BACKGROUND -> llBackgroundContainer.isSelected = true
            TextEditEnum.TEXT_STROKE -> llStrokeContainer.isSelected = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.info(TAG, "onDestroy")
    }

    /**
     * Stores the flag that onViewCreated reads to decide whether to add a default sticker.
     */
    fun show(context: Context, tag: String, hasDefaultText: Boolean) {
        super.show(context, tag)
        if (textManager == null) {
            textManager = ActivityHelper.getActivityModel(context, PhotoEditStickerTextManager::class.java)
        }
        this.hasDefaultText = hasDefaultText
    }

    /**
     * Uses the selected bean's resolved color array, filling it through resolveColorList the first
     * time; gives null if there is no adapter or no selection.
     */
    fun getBackgroundColors(): IntArray? {
        return backgroundAdapter?.getSelectedColor()?.apply {
            if (colorListResult == null) PhotoEditStickerTextManager.resolveColorList(this)
        }?.getColorListResult()
    }

    /**
     * Same lazy resolution as getBackgroundColors, for the stroke adapter.
     */
    fun getStrokeColors(): IntArray? {
        return strokeAdapter?.getSelectedColor()?.apply {
            if (colorListResult == null) PhotoEditStickerTextManager.resolveColorList(this)
        }?.getColorListResult()
    }

    /**
     * Same lazy resolution, for the text color adapter.
     */
    fun getTextColors(): IntArray? {
        return colorAdapter?.getSelectedColor()?.apply {
            if (colorListResult == null) PhotoEditStickerTextManager.resolveColorList(this)
        }?.getColorListResult()
    }

    fun focusEditTextAndShowKeyboard() {
        // Focus is requested before the keyboard is shown so input goes to editText; if no
        // activity is found, only focus changes.
        editText.requestFocus()
        ActivityHelper.getActivity(context)?.let {
            KeyboardUtils.showSoftInput(it)
        }
    }

    fun setEditText(s: String?) {
        if (s != null) {
            // Puts the cursor at the end of the new text; null leaves the field unchanged.
            editText.setText(s)
            editText.setSelection(s.length)
        }
    }

    /**
     * Adds a 14dp left gap before every chip except the first; a view whose position cannot be
     * read also gets the gap.
     */
    private class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.layoutManager?.getPosition(view)
            if (position != null) {
                if (position == 0) {
                    //第一个不设置偏移
                    outRect.set(0, 0, 0, 0)
                } else {
                    outRect.set(SizeUtils.dp2px(14f), 0, 0, 0)
                }
            } else {
                outRect.set(SizeUtils.dp2px(14f), 0, 0, 0)
            }
        }
    }

    override fun onClick(v: View?) {
        // Tab taps switch modes; the confirm button closes the dialog.
        when (v?.id) {
            R.id.photo_editor_input_text_color -> showColorOption()

            R.id.photo_editor_input_text_background -> showBackgroundOption()

            R.id.photo_editor_input_text_stroke -> showStrokeOption()

            R.id.photo_editor_input_typeface_text -> {
                Logger.info(TAG, "text typeface click")
            }
            R.id.photo_editor_input_ok_image -> {
                // Hides the keyboard, dismisses, then clears the field for the next use.
                ActivityHelper.getActivity(context)?.let {
                    KeyboardUtils.hideSoftInput(it)
                }
                dismissSafely()
                // Clearing the text fires the watcher's onTextChanged, so the clear is wrapped
                // between locking and unlocking the sticker in the manager.
                textManager?.setStickerLocked(true)
                editText.setText("")
                textManager?.setStickerLocked(false)
            }
        }
    }

}
