/*
 * Keeps the Application statically; assignApplication must run before application is read, or the
 * lateinit read throws.
 */
package player2

import android.annotation.SuppressLint
import android.app.Application

class AppHolder {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var application: Application
        fun assignApplication(application: Application) {
            this.application = application
        }
    }
}
