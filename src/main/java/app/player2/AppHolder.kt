/*
 * Stores the Application for later reads and forwards it to player2.AppHolder; reading before init
 * throws.
 */
package app.player2

import android.app.Application

class AppHolder {
    companion object {
        lateinit var application: Application

        fun init(application: Application) {
            AppHolder.application = application
            player2.AppHolder.assignApplication(application)
        }
    }
}
