/*
 * Wraps a Toast in ToastWrapper only on one API level and returns every other toast unchanged.
 */
package app.context

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.widget.Toast

object ToastCompat {

    /**
     * 兼容7.1.1的Toast
     */
    @SuppressLint("ShowToast")
    @JvmStatic
    fun wrapToast(context: Context, toast: Toast): Toast {
        // SDK_INT 25 is Android 7.1 (N_MR1). Older and newer levels both get the original toast.
        return if (Build.VERSION.SDK_INT == 25) {
            val wrapper = ToastWrapper(context, toast)
            wrapper
        } else {
            toast
        }
    }
}
