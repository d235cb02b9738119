// Stand-in for a camera library's camera info holding its characteristics.
package camerainfo;

import cameracompat.CharacteristicsCompat;

public final class CameraCharacteristicsHolder {
    public final CharacteristicsCompat characteristicsCompat;

    public CameraCharacteristicsHolder(CharacteristicsCompat characteristicsCompat) {
        this.characteristicsCompat = characteristicsCompat;
    }
}
