// Stands in for a small holder class the app's code names com.squareup.wire.m_2 (not part of
// wire-runtime): R and S hold its parts. io.sentry.l1_2 uses it as a keyboard manager (R: the key
// responders), as a settings configuration queue (R: the queue), and as a camera's output size
// lookup (R: the camera info, S: the sensor size; N gives a config's sizes).
package com.squareup.wire

import android.util.Size
import impl.CameraInfoInternal
import impl.UseCaseConfig

class m_2(@JvmField var R: Any?, @JvmField var S: Any?) {
    /** The camera's sizes for the config's format that fit the sensor, largest first. */
    fun N(config: UseCaseConfig): List<Size> {
        val sensor = S as Size?
        return (R as CameraInfoInternal).getSupportedResolutions(config.getInputFormat())
            .filter { sensor == null || (it.width <= sensor.width && it.height <= sensor.height) }
            .sortedByDescending { it.width.toLong() * it.height }
    }
}
