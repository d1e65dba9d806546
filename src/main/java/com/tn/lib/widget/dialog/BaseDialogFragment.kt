/*
 * A base dialog fragment that subclasses extend by supplying a layout id and a view-setup
 * callback. DialogFragment calls onCreateDialog first, which applies a frameless style. Then
 * onCreateView inflates the layout, sets the window animation, ties outside-touch cancel to
 * isCancelable and hands the view to initViews. showSafely and onDismiss share the shown flag: it
 * is set before showing, cleared when the show throws, and cleared again on dismiss so the dialog
 * can reappear.
 */
package com.tn.lib.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.talriza.chat.R

/**
 * 基础DialogFragment
 */
abstract class BaseDialogFragment : DialogFragment() {
    // 记录dialog是否已显示，防止重复显示
    private var shown = false

    // 抽象方法，由子类实现具体布局
    abstract fun getLayoutId(): Int

    // 抽象方法，由子类实现控件初始化
    abstract fun initViews(view: View)

    // 可选配置项
    private val cancelOnTouchOutside = true
    private var animationStyle: Int = R.style.TNDialogAnimation
    private var animationEnabled: Boolean = true

    fun dismissSafely() {
        try {
            dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        val view = inflater.inflate(getLayoutId(), container, false)

        // 设置动画
        dialog?.window?.apply {
            // The window exists here only because onCreateDialog has already run.
            if (animationEnabled) {
                setWindowAnimations(animationStyle)
            }
        }

        // 设置点击外部是否可取消
        dialog?.setCanceledOnTouchOutside(isCancelable)

        // 初始化视图
        initViews(view)

        return view
    }

    /**
     * 安全地显示对话框，避免崩溃
     */
    fun showSafely(context: Context?, tag: String?) {
        // Nothing happens for a null context, a non-FragmentActivity, or an activity that is
        // finishing or destroyed.
        if (context is FragmentActivity && !context.isFinishing && !context.isDestroyed) {
            try {
                // shown is set before show() commits, so a second quick call is blocked even while
                // isAdded is still false.
                if (!isAdded && !shown) {
                    shown = true
                    show(context.supportFragmentManager, tag)
                }
            } catch (e: IllegalStateException) {
                // Activity已经保存状态，无法提交事务
                e.printStackTrace()
                // Clearing the flag lets a later call retry after the failed commit.
                shown = false
            } catch (e: Exception) {
                e.printStackTrace()
                shown = false
            }
        }
    }

    /**
     * 创建对话框并设置无边框样式
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(STYLE_NO_FRAME, R.style.TNDialog)
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 重置状态，允许再次显示
        shown = false
    }

    /**
     * 设置暗色背景透明度
     */
    fun setDimAmount(amount: Float) {
        dialog?.window?.setDimAmount(amount)
    }

    /**
     * 检查对话框是否正在显示
     */
    fun isDialogShowing(): Boolean {
        return dialog?.isShowing == true
    }

    /**
     * 设置是否启用窗口动画
     */
    fun setAnimationEnabled(enabled: Boolean) {
        animationEnabled = enabled
    }

    companion object
}
