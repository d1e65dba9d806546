/*
 * Shows a grid of stickers that can be checked for deletion. update copies the incoming list into
 * a four-column grid with every item unchecked. Item taps and the select-all box both write each
 * copy's holderFlagChecked, and every change recomputes the delete label from the checked sizes.
 * The delete button passes the checked copies to the StickerCallback through onStickersLoaded, and
 * removeList drops the given items and dismisses the panel once none remain. suppressCheckCallback
 * lets code move the select-all box without that move being applied to every item.
 */
package com.talriza.chat.camera.edit.menu

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.StickerCache
import camera.sticker.StickerCallback
import com.talriza.chat.R
import com.talriza.chat.camera.edit.bean.RearSticker
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import app.util2.AndroidUtils
import app.view2.GridSpacingDecoration
import app.camera.sticker.OnItemCheckedListener
import app.camera.sticker.StickerAdapter

class TextEditorStickerDelView : FrameLayout, View.OnClickListener,
    OnItemCheckedListener {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.layout_editor_sticker_del, this)
        dismissView = findViewById(R.id.dismissView)
        recyclerView = findViewById(R.id.recyclerView)
        selectAllCheckBox = findViewById(R.id.selectAllCheckBox)
        selectAllRow = findViewById(R.id.selectAllRow)
        deleteButton = findViewById(R.id.deleteButton)
        dismissView?.setOnClickListener(this)
        selectAllRow?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)
        findViewById<View>(R.id.runAwayView)?.setOnClickListener(this)
        // Setting a listener makes the title clickable, so taps on it are consumed here while
        // onClick matches no branch for its id.
        findViewById<View>(R.id.title_content)?.setOnClickListener(this)
        selectAllCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            if (suppressCheckCallback) {
                suppressCheckCallback = false
                return@setOnCheckedChangeListener
            }
            setAllChecked(isChecked)
        }
        // Starts at zero bytes, so the delete button stays disabled until something is checked.
        setDeleteLabelText(0L)
    }

    private var listener: StickerCallback? = null
    private var adapter: StickerAdapter? = null
    private var dismissView: View? = null
    private var recyclerView: RecyclerView? = null
    private var selectAllCheckBox: AppCompatCheckBox? = null
    private var selectAllRow: View? = null
    private var deleteButton: TextView? = null
    private var suppressCheckCallback = false

    fun setListener(listener: StickerCallback?) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dismissView, R.id.runAwayView -> {
                listener?.dismiss()
            }
            R.id.selectAllRow -> {
                toggleSelectAll()
            }
            R.id.deleteButton -> {
                listener?.onStickersLoaded(getSelectedList())
            }
        }
    }

    private fun toggleSelectAll() {
        val box = selectAllCheckBox ?: return
        // Flipping the box fires its change listener, which applies the new state to all stickers.
        box.isChecked = !box.isChecked
    }

    /**
     * 更新贴纸列表
     */
    fun update(list: List<RearSticker>?) {
        // Copies keep checked flags off the caller's objects and make every item start unchecked.
        val copy = ArrayList<RearSticker>()
        list?.forEach { copy.add(copySticker(it)) }
        // The adapter, spacing decoration and grid are set up only on the first call; later calls
        // just swap the list, so decorations never stack.
        if (adapter == null) {
            adapter = StickerAdapter(context, copy, this)
            recyclerView?.adapter = adapter
            val spacing = AndroidUtils.dpToPxInt(context, 10)
            recyclerView?.addItemDecoration(
                GridSpacingDecoration(
                    AndroidUtils.dpToPxInt(context, 13),
                    firstPositionLeft = spacing,
                    otherLineTop = spacing,
                    endPositionRight = spacing,
                    bottom = spacing,
                    otherPositionLeft = spacing
                )
            )
            recyclerView?.layoutManager = GridLayoutManager(context, 4)
        } else {
            adapter?.stickers = copy
            // With all copies unchecked, this clears the select-all box and drops the label to
            // zero.
            syncSelectAllCheckBox()
            refreshDeleteLabel()
        }
    }

    /**
     * 移除列表
     */
    fun removeList(list: List<RearSticker>?) {
        if (list == null) {
            return
        }
        val stickers = adapter?.stickers ?: return
        val newList = ArrayList<RearSticker>()
        newList.addAll(stickers)
        // Matching uses RearSticker equality; the delete button hands out the same instances this
        // adapter holds.
        newList.removeAll(list)
        adapter?.stickers = newList
        syncSelectAllCheckBox()
        refreshDeleteLabel()
        if (newList.isEmpty()) {
            listener?.dismiss()
        }
    }

    override fun onItemCheckedChanged(isChecked: Boolean, sticker: RearSticker?) {
        if (null == sticker) {
            return
        }
        // Repeated callbacks with an unchanged state are ignored, so no refresh is scheduled.
        if (sticker.holderFlagChecked == isChecked) {
            return
        }
        sticker.holderFlagChecked = isChecked
        // Checking the last unchecked sticker turns the box on here, with the suppress flag set so
        // the listener does not rerun setAllChecked.
        syncSelectAllCheckBox()
        refreshList()
    }

    private fun copySticker(from: RearSticker): RearSticker {
        val c = RearSticker()
        c.coverUrl = from.coverUrl
        c.resourceAddress = from.resourceAddress
        c.resourceMd5 = from.resourceMd5
        c.holderFlagSize = from.holderFlagSize
        c.chartletId = from.chartletId
        c.holderFlagChecked = false
        // A missing size is looked up from StickerCache; if it is still null, totalCheckedSize
        // counts it as zero.
        if (c.holderFlagSize == null) {
            c.holderFlagSize = StickerCache.getInstance().getStickerCacheSize(c)
        }
        return c
    }

    private fun isAllChecked(): Boolean {
        val stickers = adapter?.stickers
        // An empty or absent list counts as not all checked, which keeps the box off.
        if (stickers.isNullOrEmpty()) {
            return false
        }
        return stickers.all { it.holderFlagChecked }
    }

    private fun setAllChecked(checked: Boolean) {
        val stickers = adapter?.stickers
        if (stickers != null) {
            for (sticker in stickers) {
                if (sticker.holderFlagChecked != checked) {
                    sticker.holderFlagChecked = checked
                }
            }
        }
        // There is no checkbox sync here because this is reached from the box's own listener, so
        // the box already shows the new state.
        refreshList()
    }

    private fun syncSelectAllCheckBox() {
        val allChecked = isAllChecked()
        // The early return matters: setting the flag without a real change would fire no callback,
        // leaving the flag set to swallow the user's next toggle.
        if (selectAllCheckBox?.isChecked == allChecked) {
            return
        }
        suppressCheckCallback = true
        selectAllCheckBox?.isChecked = allChecked
    }

    private fun getSelectedList(): List<RearSticker> {
        val selected = ArrayList<RearSticker>()
        adapter?.stickers?.forEach {
            if (it.holderFlagChecked) {
                selected.add(it)
            }
        }
        return selected
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshList() {
        refreshDeleteLabel()
        // The label updates at once, while the full rebind is posted to run after the current
        // callback returns.
        recyclerView?.post {
            notifyAdapterDataChanged()
        }
    }

    private fun refreshDeleteLabel() {
        val total = totalCheckedSize(adapter?.stickers)
        setDeleteLabelText(total)
    }

    private fun setDeleteLabelText(totalBytes: Long) {
        deleteButton?.text = context.getString(R.string.delete) +
            " (" + VsSpaceManager.getInstance().formatSize(totalBytes) + ")"
        // For example, two checked stickers of 1000 and 2000 bytes give 3000 and enable the
        // button; nothing checked gives 0 and disables it.
        deleteButton?.isEnabled = totalBytes > 0
    }

    private fun totalCheckedSize(stickers: List<RearSticker>?): Long {
        var total = 0L
        stickers?.forEach { sticker ->
            if (sticker.holderFlagChecked) {
                total += sticker.holderFlagSize ?: 0L
            }
        }
        return total
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifyAdapterDataChanged() {
        adapter?.notifyDataSetChanged()
    }
}
