package app.update

import android.content.Context
import android.content.SharedPreferences
import android.net.VpnService
import com.zenbefen.zenbefen.Application

/** The settings the Flutter side stores through its shared preferences ("flutter." keys). */
object FlutterPrefs {
    @JvmStatic
    fun prefs(): SharedPreferences =
        Application.application.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun isRootAllowed(): Boolean = prefs().getBoolean("flutter.vpn_root_enabled", false)

    /** Whether DNS is answered through the platform's own resolvers. */
    @JvmStatic
    fun isEnabled(): Boolean = prefs().getBoolean("flutter.vpn_platform_dns_enabled", false)

    /**
     * Stand-in: the framework's VpnService answers for the service the VPN core runs in, whose own
     * class is not part of these sources.
     */
    @JvmStatic
    fun serviceClass(): Class<*> = VpnService::class.java
}
