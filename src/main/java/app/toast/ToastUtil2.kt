/*
 * Static toast entry point: the first show call picks the ToastUtilImpl instance, and every show
 * call forwards to it. init only sets up ToastUtilImpl with the application; it does not set impl.
 */
package app.toast

import android.app.Application
import androidx.annotation.StringRes
import com.tn.lib.widget.toast.impl.ToastUtilImpl

/**
 * 吐司方法
 */


class ToastUtil2 {

    companion object ToastUtilCompanion {


        /**
         * Null until the first show call; once set, nothing replaces it.
         */
        private var impl: ToastDelegate? = null

        private fun ensureImpl() {
            if (impl == null) {
                impl = createDefaultImpl()
            }
        }

        private fun createDefaultImpl(): ToastDelegate {
            return ToastUtilImpl.instance
        }

        fun init(application : Application){
            ToastUtilImpl.init(application)
        }

        fun showResource(@StringRes resId: Int) {
            ensureImpl()
            impl?.showResource(resId)
        }

        fun showMessage(message: CharSequence) {
            ensureImpl()
            impl?.showMessage(message)
        }

    }

}
