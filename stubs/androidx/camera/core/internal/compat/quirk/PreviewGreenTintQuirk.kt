// Stands in for the camera library's quirk of devices whose preview turns green in some
// combinations (plain marker; androidx.camera is not served).
package androidx.camera.core.internal.compat.quirk

class PreviewGreenTintQuirk
