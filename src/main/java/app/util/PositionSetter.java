/*
 * Abstract hook that applies a yaw and a pitch in degrees to a Device.
 */
package app.util;

import graphics.Device;

public abstract class PositionSetter {
    public abstract void setPosition(Device device, float startYawDegrees, float startPitchDegrees);
}
