package com.talriza.chat.start

import android.content.pm.ProviderInfo
import com.google.firebase.provider.FirebaseInitProvider
import com.talriza.chat.VshowApplication

/**
 * The app as Android starts it: services that it binds are made, and the manifest's FirebaseInitProvider is made before Application.onCreate (initOrder 100),
 * so Firebase stands before the app's background start asks for it. Robolectric makes no manifest provider itself.
 */
class HostApplication : VshowApplication() {
    override fun onCreate() {
        // Android creates the services that the app binds (Robolectric otherwise connects them with no binder).
        System.setProperty("robolectric.bindRealServices", "true")
        FirebaseInitProvider().attachInfo(this, ProviderInfo().apply {
            authority = "com.talriza.chat.firebaseinitprovider"
            name = FirebaseInitProvider::class.java.name
            packageName = getPackageName()
        })
        super.onCreate()
    }
}
