// Stands in for the camera library's quirk of devices where image capture fails with a specific
// use case combination (plain marker; androidx.camera is not served).
package androidx.camera.core.internal.compat.quirk

class ImageCaptureFailedForSpecificCombinationQuirk
