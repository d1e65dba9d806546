package app.toast

import androidx.annotation.StringRes

/**
 * ToastUtil2 uses ToastUtilImpl.instance() as this delegate.
 */
interface ToastDelegate {
    /**
     * 显示Toast
     * @param resId 字符串资源id
     */
    fun showResource(@StringRes resId: Int)

    /**
     * 显示Toast
     * @param message 要显示的信息
     */
    fun showMessage(message: CharSequence)
}
