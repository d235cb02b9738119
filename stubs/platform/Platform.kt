// Stands in for Flutter's PlatformChannel and SettingsChannel value types: system UI overlays, UI
// modes and icon brightness as the Dart side names them, and a sent settings configuration.
package platform

enum class OverlayKind(private val encodedName: String) {
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(encodedName: String): OverlayKind =
            entries.firstOrNull { it.encodedName == encodedName } ?: throw NoSuchFieldException("No such SystemUiOverlay: $encodedName")
    }
}

enum class UiMode(private val encodedName: String) {
    LEAN_BACK("SystemUiMode.leanBack"),
    IMMERSIVE("SystemUiMode.immersive"),
    IMMERSIVE_STICKY("SystemUiMode.immersiveSticky"),
    EDGE_TO_EDGE("SystemUiMode.edgeToEdge");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(encodedName: String): UiMode =
            entries.firstOrNull { it.encodedName == encodedName } ?: throw NoSuchFieldException("No such SystemUiMode: $encodedName")
    }
}

enum class IconBrightness(private val encodedName: String) {
    DARK("Brightness.dark"),
    LIGHT("Brightness.light");

    companion object {
        @JvmStatic
        @Throws(NoSuchFieldException::class)
        fun fromValue(encodedName: String): IconBrightness =
            entries.firstOrNull { it.encodedName == encodedName } ?: throw NoSuchFieldException("No such Brightness: $encodedName")
    }
}

/** A settings message sent to the Dart side, kept queued until its reply comes back. */
class SentConfiguration(@JvmField val generation: Int)
