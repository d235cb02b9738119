// Stands in for Flutter's PlatformChannel.SystemChromeStyle: the system bars style read from JSON.
package style

import platform.IconBrightness

data class SystemBarsStyle(
    val statusBarColor: Int?,
    val statusBarIconBrightness: IconBrightness?,
    val systemStatusBarContrastEnforced: Boolean?,
    val systemNavigationBarColor: Int?,
    val systemNavigationBarIconBrightness: IconBrightness?,
    val systemNavigationBarDividerColor: Int?,
    val systemNavigationBarContrastEnforced: Boolean?
)
