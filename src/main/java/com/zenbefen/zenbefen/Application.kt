/*
 * Stores the running Application in two static fields at startup, then calls
 * ApkUpdateInstaller.cleanupStaleUpdate; the lazy service getters below depend on that order.
 */
package com.zenbefen.zenbefen

import android.app.NotificationManager
import android.net.ConnectivityManager
import app.update.ApkUpdateInstaller

class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()
        application = this
        instance = this
        ApkUpdateInstaller.cleanupStaleUpdate(this)
    }

    companion object {
        lateinit var application: Application

        @JvmField
        var instance: Application? = null

        /**
         * Reads the lateinit field, so first use before onCreate throws.
         */
        @JvmField
        val connectivity: Lazy<ConnectivityManager> = lazy { application.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager }

        @JvmField
        val notificationManager: Lazy<NotificationManager> = lazy { application.getSystemService(NOTIFICATION_SERVICE) as NotificationManager }
    }
}
